/*
 * Shows a ranking from the static list LvRankRequest.rankEntries: its first three entries fill a
 * three-slot header and the rest fill a RecyclerView. RankListRequester binds to an external
 * service, runs a rank request on BuddySync.executor2, asks the service for the profiles of the
 * ranked hashes that carry a fixed prefix, and adds each rank's level and stars to its profile. On
 * success it unbinds, replaces rankEntries on the main thread and reports 0; it reports 1 when no
 * service is bound, 2 when the rank request fails and 3 when parsing or the remote call fails.
 * onCreate creates the requester once and onDestroy unbinds it.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.LvRankRequest;

import app.battle.ActionRunnable;
import app.battle.BuddyManager;
import app.battle.BuddySync;
import app.battle.RankTabClickListener;
import app.battle.RankUpdateCallback;

import app.request.ConnectionState;

import com.renlevik.plugin.moxi.R;

import java.util.ArrayList;
import java.util.HashMap;

import live.aha.chat.SwipeActionBarActivity;
import live.brainbattle.customview.BadgeImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.theme.PlugInService;

import app.common.ITaskCallback;

import quiz.BattleInfo;

import app.recycler.ui.UpdateListener;

import app.filters.AppUtils;
import app.filters.BackNavigator;

public class RankListActivity extends SwipeActionBarActivity {

	public static final int        defaultMode;
	private RankListAdapter        adapter;
	private RankListRequester      requester;
	/**
	 * Handed to RankListRequester as its UpdateListener, so every result code from the requester
	 * arrives here.
	 */
	private final DispatchCallback refreshCallback = new DispatchCallback(this, 3);
	static {
		defaultMode = 0;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyTheme(this);
		setContentView(R.layout.activity_ranklist);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		RecyclerView list = (RecyclerView)findViewById(android.R.id.list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(adapter = new RankListAdapter(this));
		list.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		
		View callReview = findViewById(android.R.id.button1);
		View rankReview = findViewById(android.R.id.button2);
		RankTabClickListener clk = new RankTabClickListener(this, rankReview, callReview);
		callReview.setOnClickListener(clk);
		rankReview.setOnClickListener(clk);
		
		// The guard ensures a requester is built and connected only once per activity instance.
		if (requester == null) {
			requester = new RankListRequester(this, refreshCallback);
			requester.connect();
		}
	}
	

	/**
	 * DispatchRunnable opcode 6 calls this. Any exception, such as a missing header view, is
	 * printed and also skips the list refresh that follows the bindings.
	 */
	public static void refreshHeader(RankListActivity act) {
		try {
			ViewGroup header = (LinearLayout)act.findViewById(R.id.rank_header);
			act.bindHeaderItem((ViewGroup)header.getChildAt(1), 0); // 1st place, center
			act.bindHeaderItem((ViewGroup)header.getChildAt(0), 1); // 2nd place, left side
			act.bindHeaderItem((ViewGroup)header.getChildAt(2), 2); // 3rd place, right side
			act.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills one header slot for entry 0, 1 or 2. With too few entries, e.g. two entries and entry
	 * 2, it returns and leaves the slot untouched. The stored level is zero-based, so level 4
	 * shows as Lv 5. The badge shows the place number, so entry 0 shows 1, and entries 0 and 1 get
	 * their own colors while higher entries share the last one.
	 */
	private void bindHeaderItem(ViewGroup item, int entry)  {
		ArrayList<BattleInfo> ranks = LvRankRequest.rankEntries;
		if (ranks.size() < entry + 1) return;
		BattleInfo b = ranks.get(entry);
		
		
		BadgeImageView iv = (BadgeImageView)item.getChildAt(0);
		((TextView)item.getChildAt(1)).setText(b.getDisplayName(this));
		BattleInfo.loadAvatar(this, iv, b.img, b.gender, new RankUpdateCallback(this, item, entry));
		((TextView)item.getChildAt(2)).setText("Lv " + String.valueOf(b.level + 1));
		
		switch (entry) {
		case 0:
			iv.setBadgeColor(0xfff8d436);
			break;
		case 1:
			iv.setBadgeColor(0xff676ed6);
			break;
		default:
			iv.setBadgeColor(0xffe03071);
		}
		iv.show();
		iv.setText(String.valueOf(entry + 1));
		item.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected final void onDestroy() {
		if (requester != null) {
			requester.unbind();
		}
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			BackNavigator.navigateBack(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Static entry point to the private bindHeaderItem for code outside this class.
	 */
	public static void updateHeaderItem(RankListActivity act, ViewGroup item, int entry) {
		act.bindHeaderItem(item, entry);
	}
	
	
	/**
	 * Holds one row's views. The name aligns right in RTL layouts and left otherwise, following
	 * the direction that onCreateViewHolder reads from the parent.
	 */
	private final static class RankItemHolder extends RecyclerView.ViewHolder {
		private final ImageView  avatar;
		private final TextView   nameView;
		private final TextView   levelView;
		private final TextView   rankView;
		private final TextView   starCountView;
		
		public RankItemHolder(View item, boolean isRtl) {
			super(item);
			avatar         = (ImageView)item.findViewById(android.R.id.icon);
			nameView       = (TextView)item.findViewById(android.R.id.text1);
			levelView      = (TextView)item.findViewById(android.R.id.text2);
			rankView       = (TextView)item.findViewById(android.R.id.title);
			starCountView  = (TextView)item.findViewById(R.id.tv_star_count);
			nameView.setGravity(isRtl ? Gravity.RIGHT : Gravity.LEFT);
		}
		
	}

	
	/**
	 * Adapter over the entries after the header: position 0 is the fourth entry and is shown as
	 * rank 4.
	 */
	static final class RankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final Activity        activity;
		private final LayoutInflater  inflater;
		private final int             topCount = 3;
		private DispatchCallback      refreshCallback;
		
		public RankListAdapter(Activity context) {
			activity = context;
			inflater = LayoutInflater.from(context);
			refreshCallback = new DispatchCallback(this, 1);
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder arg0, int position) {
			RankItemHolder h = (RankItemHolder)arg0;
			final int rank = topCount + position + 1;
			h.rankView.setText(String.valueOf(rank));
			
			// the first entries are shown in the header
			BattleInfo b  = (BattleInfo) LvRankRequest.rankEntries.get(position + topCount);
			h.nameView.setText(b.getDisplayName(activity));
			h.levelView.setText("Lv " + (b.level + 1));
			Drawable iconStar;
			// More than three stars shows a count with one star icon, e.g. x5, and clears the
			// name's drawables. One to three stars put a drawable built by
			// LevelActivity.createStarDrawable beside the name, and zero stars clears it.
			if (b.stars > 3) {
				h.starCountView.setText("x" +  b.stars);
				h.starCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_full, 0, 0, 0);
				h.nameView.setCompoundDrawables(null, null, null, null);
				h.starCountView.setVisibility(View.VISIBLE);
			} else {
				iconStar = b.stars == 0 ? null : LevelActivity.createStarDrawable(activity, b.stars, b.stars);
				h.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconStar, null);
				h.starCountView.setVisibility(View.GONE);
			}
			BattleInfo.loadAvatar(activity, h.avatar, b.img, b.gender, refreshCallback);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
			return new RankItemHolder(inflater.inflate(R.layout.sub_rank_item, arg0, false),
					ViewCompat.getLayoutDirection(arg0) == View.LAYOUT_DIRECTION_RTL);
		}
		
		/**
		 * Only code 0 schedules a refresh, through DispatchRunnable opcode 3, which calls
		 * notifyDataSetChanged on the UI thread; any other code is ignored.
		 */
		public static void notifyRanksLoaded(RankListAdapter t, int code) {
			if (code == 0) {
				t.activity.runOnUiThread(new DispatchRunnable(t, 3));
			}
		}

		@Override
		public final int getItemCount() {
			// Three entries belong to the header, so three or fewer entries give zero rows and
			// onBindViewHolder never indexes below 3; for example, 10 entries give 7 rows.
			return Math.max(0, LvRankRequest.rankEntries.size() - topCount);
		}
	}
	


	/**
	 * Binds to an external plug-in service, runs one rank refresh per connection, and reports each
	 * outcome to callback as a result code.
	 */
	private final static class RankListRequester implements ServiceConnection {

		private final Context        context;
		private final UpdateListener callback;
		private final Handler        handler;
		private PlugInService        service;
		public RankListRequester(Context act, UpdateListener callback) {
			context      = act;
			this.callback = callback;
			// new Handler() uses the constructing thread's looper. onCreate builds the requester,
			// so every post runs on the main thread, where rankEntries and the callback are
			// touched.
			handler = new Handler();
		}
		

		/**
		 * Binds when no service is held, and otherwise requests ranks right away. Binding is tried
		 * only if the target package is installed; a missing package, a false bindService or a
		 * SecurityException each reports 1 at once. After a successful bind, the request starts in
		 * onServiceConnected.
		 */
		public final void connect() {
			if (service == null) {
				boolean success = false;
				try {
					boolean installed = false;
					try {
						context.getPackageManager().getApplicationInfo("com.velbetro.sayhi", 0);
						installed = true;
					} catch (PackageManager.NameNotFoundException e) {
					}
					if (installed) {
						final Intent serviceIntent = new Intent("com.renlevik.roulette.plug.plus");
						serviceIntent.setPackage("com.velbetro.sayhi");
						success = context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
						if (!success) {
							Log.e("RankListReqHelper", "Could not bind to service.");
						}
					}
				} catch (SecurityException e) {
					Log.e("RankListReqHelper", "Security exception: " + e);
				}
				
				if (!success) {
					callback.onUpdate(1, null);
				}
			} else {
				requestRanks();
			}
		}
		/**
		 * Builds the listener that handles the rank response, then runs ActionRunnable opcode 1
		 * with it on BuddySync.executor2, but only when ConnectionState.checkConnection passes.
		 */
		private void requestRanks() {
			final Context context = this.context;
			final UpdateListener listener = new UpdateListener() {

				@Override
				public final void onUpdate(int result, Object data) {
					// Any result other than 0 reports 2 through the handler.
					if (result == 0) {
						try {
							data.toString();
							final JSONArray resultList = ((JSONObject)data).getJSONArray("d");
							final ArrayList<String> idList = new ArrayList<String>(resultList.length() + 1);
							// keep only SayHi hashes, without their prefix
							for (int i = 0; i < resultList.length(); i++) {
								JSONObject rankJson = resultList.getJSONObject(i);
								String hash = rankJson.getString("h");
								// The six-character prefix is stripped, so sayhi_abc is sent as
								// abc; hashes without the prefix are skipped.
								if (hash.startsWith("sayhi_")) idList.add(hash.substring(6));
							}
							String[] idArray = new String[idList.size()];
							for (int i = 0; i < idList.size(); i++) idArray[i] = idList.get(i);
							// unbind may have cleared the service in the meantime; in that case
							// the outcome is reported as 1 instead.
							if (service == null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										callback.onUpdate(1, null);
									}
								});
								return;
							}
							final Bundle b = new Bundle();
							b.putString("com.melrabex.action", "getbdylist");
							b.putString("chrl.dt", BuddyManager.getCurrentUserId());
							b.putStringArray("chrl.dt2", idArray);
							try {
								service.sendRequest(b, new ITaskCallback.TaskCallbackStub() {
									@Override
									public final void onTaskUpdate(int result, String data) {
										try {
											JSONArray entries = new JSONArray(data);
											// Profiles are keyed by the prefix plus hiNo, which
											// rebuilds the original hash, so they can be matched
											// back to the rank entries.
											HashMap<String, BattleInfo> map = new HashMap<String, BattleInfo>();
											for (int i = 0; i < entries.length(); i++) {
												JSONObject entryJson =  entries.getJSONObject(i);
												BattleInfo info = BattleInfo.fromJson(entryJson);
												map.put("sayhi_" + info.hiNo, info);
											}
											// Walks the ranks in response order so the new list
											// keeps rank order. A rank with no matching profile or
											// a malformed field is skipped, so the list can be
											// shorter than d.
											final ArrayList<BattleInfo> newList = new ArrayList<BattleInfo>(resultList.length() + 1);
											for (int i = 0; i < resultList.length(); i++) {
												try {
													JSONObject rankJson = resultList.getJSONObject(i);
													BattleInfo f = map.get(rankJson.getString("h"));
													if (f == null) continue;
													f.level = rankJson.getInt("lv");
													f.stars = rankJson.getInt("star");
													newList.add(f);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											handler.post(new Runnable() {
												@Override
												public final void run() {
													// Unbinds first, then refills rankEntries in place,
													// because the adapter and the header read that
													// static list directly, and reports 0 with the new
													// list.
													unbind();
													LvRankRequest.rankEntries.clear();
													for (int i = 0; i < newList.size(); i++) LvRankRequest.rankEntries.add(newList.get(i));
													callback.onUpdate(0, newList);
												}
											});
											
											return;
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Reached only after a parsing failure, and reports 3.
										handler.post(new Runnable() {

											@Override
											public void run() {
												callback.onUpdate(3, null);
											}
										});
									}
								});
								return;
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached after a failure before or during sendRequest, including a
						// RemoteException or null data, and reports 3.
						handler.post(new Runnable() {

							@Override
							public void run() {
								callback.onUpdate(3, null);
							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								callback.onUpdate(2, null);
							}
						});
					}
				}

			};
			
			if (ConnectionState.checkConnection(context, listener)) {
				BuddySync.executor2.execute(new ActionRunnable(context, listener, 1));
			}
		}
		
		
		
		/**
		 * Unbinds only while a service is held, then clears it, so repeated calls do nothing and
		 * connect will bind again.
		 */
		public final void unbind() {
			if (service == null) return;
			context.unbindService(this);
			service = null;
		}
		
		@Override
		public final void onServiceConnected(ComponentName name, IBinder bnd) {
			// Each connection stores the service interface and starts one rank request.
			service = PlugInService.Stub.asInterface(bnd);
			requestRanks();
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			
		}
	}
}
