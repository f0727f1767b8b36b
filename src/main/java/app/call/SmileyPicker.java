/*
 * Provides a panel below a text field for inserting smileys or picking stickers, built lazily on
 * the first toggle. Its ViewPager shows pages from SmileyPagerAdapter in one of three modes set by
 * packageName: null for the built-in smileys, an empty string for the recently used list, or
 * another package whose "scale" assets are listed. Each page is a RecyclerView fed by
 * SmileyGridAdapter, which maps its cells onto a slice of the pager's items through firstIndex and
 * pageSize. Pressing a cell drives a preview overlay through ViewPlacer. Clicking a cell inserts
 * smiley text into the EditText or reports a sticker to the hosting activity, which must implement
 * Listener.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlevik.plugin.moxi.R;

import common.customview.PagerIndicatorWaterView;

import java.io.InputStream;
import java.util.List;

import live.aha.chat.SmileySettingsActivity;

import org.json.JSONArray;
import org.json.JSONException;

import app.rating.SmileyParser;
import app.recycler.ui.Listener;
import app.core.BitmapCache;
import app.common.AppPreferences;
import app.overlay.ViewPlacer;
import app.ui.ItemViewHolder;
import app.filters.AppUtils;
import app.filters.JSONResourceReader;

public final class SmileyPicker implements View.OnClickListener {
	
	/**
	 * Process-wide cache of recent names, filled once by loadRecentSmileys and shared by every
	 * picker and page.
	 */
	private static JSONArray recentSmileys;
	
	/**
	 * Records whether opening the panel hid the soft keyboard, so that closing the panel brings
	 * the keyboard back only in that case.
	 */
	private boolean keyboardWasOpen = false;
	private final Activity activity;
	private final ViewGroup container;
	/**
	 * Stays null until createPanel runs on the first togglePanel call. The pager and indicator are
	 * set at the same moment.
	 */
	private View panelView;
	private EditText editText;
	private ViewPager pager;
	private PagerIndicatorWaterView indicatorView;
	private ViewGroup popupParent;
	
	public SmileyPicker(Activity activity, EditText editText, ViewGroup container, ViewGroup popupParent) {
		this.activity = activity;
		this.editText = editText;
		this.container = container;
		this.popupParent = popupParent;
	}
	
	private void createPanel() {
		// Inflated without attaching, then added to the container at full width with a fixed
		// height of 210 dp.
		panelView = activity.getLayoutInflater().inflate(R.layout.include_smiley, container, false);
		container.addView(panelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				AppUtils.dipToPx(activity, 210)));
		pager = (ViewPager) panelView.findViewById(R.id.pager);
		indicatorView = (PagerIndicatorWaterView) panelView.findViewById(R.id.vp_indicator);
		panelView.findViewById(R.id.layout_smiley_bottom).setVisibility(View.INVISIBLE);
		// The panel starts in built-in smiley mode (null package).
		SmileyPagerAdapter sp = new SmileyPagerAdapter(activity, this, null, popupParent);
		pager.setAdapter(sp);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int page, float poffs, int poffsPixels) {
				// Passes the fractional scroll offset to the indicator, so its marker moves
				// between dots while a page is dragged.
				indicatorView.setScrollPosition(page, poffs);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				;
			}

			@Override
			public void onPageSelected(int arg0) {
				;
			}});
	}
	
	/**
	 * Returns the cached array when it is set. Otherwise it parses the JSON string stored under
	 * "recnt". If that key is absent, it migrates the list from AppPreferences.getRecentChats and
	 * saves it. On any failure it logs the exception and returns a new empty array without caching
	 * it, so the next call tries again. The returned array is the cached object itself.
	 */
	public static JSONArray loadRecentSmileys(Context context) {
		if(recentSmileys != null) {
			return recentSmileys;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("smIEs",
					Context.MODE_PRIVATE);
			String jrStr = sp.getString("recnt", null);
			JSONArray jr;
			if(jrStr == null) {
				List<String> list = AppPreferences.getRecentChats(context);
				jr = new JSONArray();
				if(list != null && list.size() > 0) {
					for(int i = 0; i < list.size(); i++) {
						String name = list.get(i);
						if(name.startsWith("W://STAMP_")) {
							// substring(10) drops exactly the 10 characters of the tested prefix,
							// so a stored name ending in "ab_1" becomes "ab_1".
							name = name.substring(10);
						}
						jr.put(name);
					}
				}
				// getRecentChats removes its file, so the list is kept under "recnt" from now on.
				sp.edit().putString("recnt", jr.toString()).apply();
			} else {
				jr = new JSONArray(jrStr);
			}
			recentSmileys = jr;
			return jr;
		} catch(Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}
	
	/**
	 * Replaces the current selection with the snippet. When nothing is selected, start equals end,
	 * so the snippet is inserted at the cursor.
	 */
	public void insertText(final CharSequence snippet) {
		TextView text = editText;
		int start = text.getSelectionStart();
		int end = text.getSelectionEnd();
		Editable eText = text.getEditableText();
		eText.replace(start, end, snippet);
	}
	
	/**
	 * Only GONE counts as hidden. VISIBLE and INVISIBLE both report the panel as showing.
	 */
	public boolean isPanelShowing() {
		if(panelView == null) {
			return false;
		}
		return panelView.getVisibility() != View.GONE;
	}
	
	/**
	 * Builds the panel on first use, then flips it between GONE and VISIBLE. Opening hides the
	 * keyboard and remembers whether it had been open, and closing re-shows it only in that case.
	 * Exceptions are logged, and the panel keeps whatever state it had reached.
	 */
	public void togglePanel() {
		try {
			if(panelView == null) {
				createPanel();
			}
			if (panelView.getVisibility() == View.GONE) {
				keyboardWasOpen = AppUtils.hideKeyboard(activity, editText);
				panelView.setVisibility(View.VISIBLE);
			} else {
				panelView.setVisibility(View.GONE);
				if(keyboardWasOpen) {
					((InputMethodManager) activity.getSystemService(
							Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// Rebuilds the pager in recent mode, which the empty package string selects.
			if(id == R.id.bt_recent_animations) {
				SmileyPagerAdapter sp = new SmileyPagerAdapter(activity, this, "", popupParent);
				pager.setAdapter(sp);
				throw null;
			} else if(id == R.id.bt_animation_add) {
				
			} else if(id == R.id.bt_smiley_settings) {
				Intent settingsIntent = new Intent(activity, SmileySettingsActivity.class);
				settingsIntent.putExtra("chrl.dt", "");
				// Opens the settings screen with request code 994 and an empty-string extra.
				activity.startActivityForResult(settingsIntent, 994);
			} else if(id == R.id.bt_smiley) {
				// Puts the pager back on the built-in smileys.
				SmileyPagerAdapter sp = new SmileyPagerAdapter(activity, this, null, popupParent);
				pager.setAdapter(sp);
				throw null;
			} else {
				Object tag = v.getTag();
				if(tag != null) {
					int smileyIndex = (Integer) v.getTag();
					throw null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pager adapter whose mode is fixed by packageName. Null means 108 built-in cells over 6
	 * pages, and an empty string means a copy of the recent list. Any other value lists the assets
	 * in that package's "scale" folder. count holds the item total that each grid page reads to
	 * size itself.
	 */
	private static final class SmileyPagerAdapter extends PagerAdapter {

		private final Activity activity;
		private final LayoutInflater inflater;
		private final SmileyPicker panel;
		private final ViewGroup container;
		private String packageName;
		private String[] assetNames;
		private JSONArray recentArray;
		private Context context;
		private int count;
		
		public SmileyPagerAdapter(Activity activity, SmileyPicker smileyPanel, String packageName, ViewGroup container) {
			super();
			this.activity = activity;
			inflater = LayoutInflater.from(activity);
			panel = smileyPanel;
			this.packageName = packageName;
			this.container = container;
			try {
				if(packageName != null) {
					if(packageName.equals("")) {
						JSONArray jr = loadRecentSmileys(activity);
						count = jr.length();
						// Copied through its JSON text, so this pager's array is separate from the
						// shared cached array.
						recentArray = new JSONArray(jr.toString());
					} else {
						// Reads another installed package's assets through a package context. If
						// that fails, the exception is logged and count stays 0.
						context = activity.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
						AssetManager am = context.getAssets();
						assetNames = am.list("scale");
						count = assetNames.length;
					}
				} else {
					assetNames = null;
					// 18 cells per page over 6 pages gives 108, and this total includes each
					// page's delete cell.
					count = 108;
					context = null;
				}
				int pageCount = getCount();
				// With fewer than two pages the indicator is hidden, since a single dot shows no
				// position.
				if(pageCount < 2) {
					smileyPanel.indicatorView.setVisibility(View.INVISIBLE);
				} else {
					smileyPanel.indicatorView.setPageCount(pageCount);
					smileyPanel.indicatorView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public int getCount() {
			// Built-in mode always has 6 pages. The other modes use ten items per page, rounded
			// up, so 23 items give 2 + 1 = 3 pages and 20 items give exactly 2.
			if(assetNames == null && packageName == null) {
				return 6;	// default smileys
			}
			if(packageName.equals("")) {
				if(recentArray == null) {
					return 0;
				} else if(recentArray.length() % 10 != 0) {
					return recentArray.length() / 10 + 1;
				} else {
					return recentArray.length() / 10;
				}
			}
			if(assetNames.length % 10 != 0){
				return assetNames.length / 10 + 1;
			} else {
				return assetNames.length / 10;
			}
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			RecyclerView gv = (RecyclerView) inflater.inflate(R.layout.fragment_more, container, false);
			// Uses a 30-span grid. Built-in cells take 5 spans (6 per row, 3 rows for 18 cells),
			// and other cells take 6 spans (5 per row, 2 rows for 10 cells).
			GridLayoutManager m = new GridLayoutManager(activity, 30);
			m.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
				@Override
				public int getSpanSize(int i4) {
					if(assetNames == null && packageName == null) {
						return 5;
					}
					return 6;
				}});
			gv.setLayoutManager(m);
			int nBuddies;
			if(assetNames == null) {
				if(packageName == null) {
					nBuddies = 18;
				} else {
					// Recent mode reloads count from the shared cache each time a page is built.
					JSONArray ja = SmileyPicker.loadRecentSmileys(activity);
					count = ja.length();
					nBuddies = 10;
				}
			} else {
				nBuddies = 10;
			}
			gv.setAdapter(new SmileyGridAdapter(this, activity, this.container, context, packageName, panel,
					position, nBuddies));
			// The pager needs the page added to its container and that same object returned,
			// because isViewFromObject compares the two by identity.
			container.addView(gv);
			return gv;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
	}
	
	
	/**
	 * Grid for one pager page, showing items firstIndex through firstIndex + pageSize - 1 of the
	 * pager's list. For example, page 2 with 10 per page covers items 20 to 29. Layout, image
	 * source and click result follow the same three modes as the pager.
	 */
	private static final class SmileyGridAdapter extends RecyclerView.Adapter 
	implements View.OnClickListener {
		
		private final SmileyPagerAdapter pagerAdapter;
		private final Activity activity;
		private final int firstIndex;
		private final int pageSize;
		private final LayoutInflater inflater;
		private final int pageIndex;
		private SmileyPicker smileyPanel;
		private String packageName;
		private Context context;
		/**
		 * Built with sizes of 60 and 68 dp. Its touch handling creates, fills and removes the
		 * preview overlay through the callback set in onCreateViewHolder.
		 */
		private ViewPlacer touchHelper;

		public SmileyGridAdapter(SmileyPagerAdapter pagerAdapter, Activity activity, ViewGroup p, Context context,
				String packageName, SmileyPicker panel, int pageIndex, int nSmileys) {
			this.pagerAdapter = pagerAdapter;
			this.activity = activity;
			this.context = context;
			inflater = activity.getLayoutInflater();
			this.pageIndex = pageIndex;
			this.firstIndex = pageIndex * nSmileys;
			pageSize = nSmileys;
			smileyPanel = panel;
			this.packageName = packageName;
			touchHelper = new ViewPlacer(activity, p,
					AppUtils.dipToPx(activity, 60), AppUtils.dipToPx(activity, 68));
					
		}
		
		@Override
		public int getItemCount() {
			// The last page holds only the remainder. With count 23 and firstIndex 20, it shows 3
			// cells.
			if(this.pagerAdapter.count - this.firstIndex < this.pageSize) {
				return this.pagerAdapter.count - this.firstIndex;
			}
			return pageSize;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			View v = holder.itemView;
			// The position is stored as the tag so the click handler can recover it.
			v.setTag(position);
			if(this.pagerAdapter.assetNames == null && this.packageName == null) {
				ImageView iv = (ImageView) ((ViewGroup) v).getChildAt(0);
				iv.setImageResource(getSmileyRes(position));
				return;
			}
			if(this.packageName.equals("")) {
				try {
					// Recent items are shown newest first by indexing count - 1 - absolute
					// position. Position 0 of page 0 therefore takes the array's last entry.
					String name = this.pagerAdapter.recentArray.getString(
						this.pagerAdapter.count - 1 - (firstIndex + position));
					// Uses the shared bitmap cache when it holds this name, and otherwise loads
					// the stamp image through app.common.AppUtils.
					Bitmap bm = BitmapCache.get(name);
					if(bm != null) {
						ImageView iv = (ImageView) v;
						iv.setImageBitmap(bm);
					} else {
						app.common.AppUtils.loadStampImage(activity, (ImageView) v, name);
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
				return;
			}
			InputStream is = null;
			try {
				String name = this.pagerAdapter.assetNames[firstIndex + position];
				Bitmap bm = BitmapCache.get(name);
				if(bm != null) {
					ImageView iv = (ImageView) v;
					iv.setImageBitmap(bm);
				} else {
					is = this.context.getResources().getAssets().open("scale/" + name);
					bm = BitmapFactory.decodeStream(is);
					if(bm != null) {
						BitmapCache.put(name, bm);
						ImageView iv = (ImageView) v;
						iv.setImageBitmap(bm);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether decoding succeeded or threw, and any error while
				// closing is ignored.
				if(is != null) {
					try {
						is.close();
					} catch(Exception e2) {
						;
					}
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v;
			// Built-in cells use a layout whose image is the first child of a group, matching the
			// getChildAt(0) in onBindViewHolder. The other modes use a layout that is itself an
			// ImageView.
			if(this.pagerAdapter.assetNames == null && this.packageName == null) {
				v = inflater.inflate(R.layout.include_smiley_grid_item_smiley, 
						parent, false);
			} else {
				v = inflater.inflate(R.layout.include_smiley_grid_item_anim, 
					parent, false);
			}
			final ItemViewHolder holder = new ItemViewHolder(v);
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					touchHelper.handleTouch(v, event, holder, new ViewPlacer.ViewPlacerCallback() {
		
						@Override
						public void removeOverlay(View overlayView) {
							try { 
								if(pagerAdapter.assetNames == null && packageName == null) {
									return;
								}
								ImageView iv = (ImageView) overlayView;
								Drawable d = iv.getDrawable();
								if(d == null) {
									return;
								}
								// Only animated drawables are torn down: each frame's bitmap is
								// recycled and the drawable is detached, which releases the frames
								// loaded in addOverlay. Built-in smileys return earlier, since
								// their images come from resources.
								if(d instanceof AnimationDrawable) {
									AnimationDrawable ad = (AnimationDrawable) d; 
									for(int i = 0; i < ad.getNumberOfFrames(); i++) {
										BitmapDrawable bmd = (BitmapDrawable) ad.getFrame(i);
										if(bmd.getBitmap() != null) {
											bmd.getBitmap().recycle();
										}
									}
									iv.setImageDrawable(null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
	
						@Override
						public View createOverlay() {
							if(pagerAdapter.assetNames == null && packageName == null) {
								ImageView overlay = new ImageView(activity);
								int bmph = AppUtils.dipToPx(activity, 10);
								int bmpw = AppUtils.dipToPx(activity, 10); 
								overlay.setPadding(bmpw, bmph >> 1, bmpw, bmph);
								overlay.setBackgroundResource(R.drawable.smiley_bkg_popup);
								return overlay;
							} else {
								ImageView overlay = new ImageView(activity);
								overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
								return overlay;
							}
						}
	
						@Override
						public void addOverlay(View overlayView) {
							try {
								// Reads the holder's current adapter position rather than the tag
								// set at bind time.
								int position = holder.getAdapterPosition();
								if(pagerAdapter.assetNames == null && packageName == null) {
									ImageView iv = (ImageView) overlayView;
									int x = getSmileyRes(position);
									iv.setImageResource(x);
								} else if(packageName.equals("")) {
									ImageView iv = (ImageView) overlayView;
									String name = pagerAdapter.recentArray.getString(pagerAdapter.count - 
											1 - (firstIndex + position));
									int ix = name.indexOf('_');
									// Names without an underscore get no overlay image.
									if(ix > -1) {
										// The text before the first '_' selects the plugin
										// package. For example, "ab_1" maps to
										// com.renlevik.plugin.ab.
										String pkg = "com.renlevik.plugin." + name.substring(0, ix);
										JSONResourceReader ar =
												new JSONResourceReader(activity, pkg);
										// The JSON must load before loadDrawable is called. When
										// it is null, the overlay stays empty.
										String js = ar.loadJsonStringAsync();
										if(js != null) {
											AnimationDrawable ad = ar.loadDrawable(name, true);
											if(ad != null) {
												iv.setImageDrawable(ad);
												ad.start();
											}
										}
									}
								} else {
									ImageView iv = (ImageView) overlayView;
									String name = pagerAdapter.assetNames[firstIndex + position];
									JSONResourceReader ar = 
										new JSONResourceReader(activity, packageName);
									String js = ar.loadJsonStringAsync();
									if(js != null) {
										AnimationDrawable ad = ar.loadDrawable(name, true);
										if(ad != null) {
											iv.setImageDrawable(ad);
											ad.start();
										}
									}
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}});
					
					// Returning true means the cell's own onTouchEvent is not called for these
					// events, so ViewPlacer receives the whole gesture.
					return true;
				}});
			return holder;
		}
		
		@Override
		public void onClick(View v) {
			// The tag set in onBindViewHolder gives the cell's index within this page.
			int position = (Integer) v.getTag();
			if(this.pagerAdapter.assetNames == null) {
				if(this.packageName == null) {
					// The last cell of a built-in page sends a delete key-down event to the
					// activity, acting like the keyboard's delete key.
					if(position == getItemCount() - 1) {
						activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					} else {
						SmileyParser parser = SmileyParser.getInstance(activity);
						// Subtracting pageIndex skips the delete cells of earlier pages. Page 1,
						// position 0 gives 18 + 0 - 1 = 17, the item right after page 0's 17
						// smileys.
						String s = parser.getSmileyText(firstIndex + position - pageIndex);
						CharSequence smiley = parser.addSmileys(s);
						smileyPanel.insertText(smiley);
					}
				} else {
					try {
						String name = this.pagerAdapter.recentArray.getString(
							this.pagerAdapter.count - 1 -(firstIndex + position));
						// The activity must implement Listener, or this cast throws
						// ClassCastException.
						Listener l = (Listener) activity;
						l.onStickerSelected();
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				String name = this.pagerAdapter.assetNames[firstIndex + position];
				Listener l = (Listener) activity;
				l.onStickerSelected();
			}
		}
		
		// The last cell of each page is the delete key, so every earlier page shifts the icon index by one.
		private int getSmileyRes(int position) {
			// Uses the same index mapping as the click path, so each cell's icon matches the text
			// its click inserts.
			if(position == this.getItemCount() - 1) {
				return R.drawable.remove;
			}
			return SmileyParser.smileyIcons[firstIndex + position - pageIndex];
		}
	}
}
