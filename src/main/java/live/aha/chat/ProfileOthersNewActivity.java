package live.aha.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.renlevik.plugin.moxi.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.HobbyTagAdapter;
import requests.LikeUserRequest;
import app.api.DispatchRunnable;
import avatar.AvatarCallback;
import app.call.AvatarManager;
import app.call.BuddyStore;
import app.call.ChatLinkOpener;
import app.call.ImHelper;
import app.call.RelaxAnimHelper;
import app.request.ConnectionState;
import app.common.AppUtils;
import app.core.BitmapCache;
import app.core.TaskRunnable;
import app.filters.BackNavigator;
import app.recycler.ui.UpdateListener;
import app.model.Buddy;
import app.model.BuddyProfile;
import app.ui.DialogBuilder;
import app.theme.ViewHelper;
import androidx.core.content.ContextCompat;

public class ProfileOthersNewActivity extends SwipeActionBarActivity implements View.OnClickListener {
	public static final int INITIAL_STATE = 0;

	private final IntentFilter receiverFilter;

	protected Button startChatButton;
	private ImageView avatarView;
	protected TextView likesView;

	protected Buddy profile;
	protected BuddyProfile profileResult;
	protected Toolbar toolbar;
	protected String profileId;
	/**
	 * Values read here: 4 opens the chat and closes the screen; 5 means the button unblocks.
	 * bindProfile sets 5 for a high badge, and a finished unblock resets it to 0. Menu creation
	 * tests 1.
	 */
	protected int chatState = INITIAL_STATE;

	private View contentView;

	private Menu optionsMenu;

	/**
	 * A "chrl.dt" of 120 opens a buy-points dialog, and either button finishes the screen. Any
	 * other value, or no extra at all (read as -1), shows the "chrl.dt2" text as a toast, except
	 * for 555. A null action throws and is caught by the outer handler.
	 */
	private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				if (!intent.getAction().equals("chrl.aem")) {
					return;
				}
				if (intent.getIntExtra("chrl.dt", -1) == 120) {
					new DialogBuilder(ProfileOthersNewActivity.this, 1, false)
							.setTitle(R.string.title_not_enough_points)
							.setMessage(R.string.text_not_enough_points)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									AppUtils.openBuyPoints(ProfileOthersNewActivity.this);
									ProfileOthersNewActivity.this.finish();
								}
							}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							ProfileOthersNewActivity.this.finish();
						}
					}).show();
				} else {
					try {
						if (!intent.hasExtra("chrl.dt") || intent.getIntExtra("chrl.dt", -1) != 555) {
							final String message = intent.getStringExtra("chrl.dt2");
							if (message != null) {
								app.filters.AppUtils.showShortToastSafe(ProfileOthersNewActivity.this, message);
							}
						}
					} catch (final Exception e) {
						util.AppUtils.logErrorMessage("ViewHplr", "ERROR in showError!!!!!", e);
					}
				}
			} catch (final Exception e) {
				Log.e("PflOthersAct", "ERROR in onReceive");
				e.printStackTrace();
			}
		}
	};

	public ProfileOthersNewActivity() {
		super();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("chrl.aem");
		this.receiverFilter = filter;
	}

	/**
	 * Both static entry points catch every exception, so a failure while loading can't crash the
	 * caller.
	 */
	public static void reloadAvatar(final ProfileOthersNewActivity instance) {
		try {
			instance.loadAvatar(false);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void onProfileLoaded(final ProfileOthersNewActivity instance, final BuddyProfile buddyProfile) {
		try {
			instance.initViews(instance);
			instance.bindProfile(buddyProfile);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message button is hidden for banned or never-seen users. Only otherwise is it relabelled
	 * for chatState 5, coloured, wired and animated in. startChatButton must already be set by
	 * onCreate.
	 */
	private void initViews(final Activity context) {
		final Button messageButton;
		final Buddy buddy = profile;
		updateTitle();
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		loadAvatar(true);
		avatarView.setOnClickListener(this);
		messageButton = startChatButton;
		boolean showMessageButton = true;
		if (buddy.isBanned() || buddy.isNeverSeen()) {
			showMessageButton = false;
		} else {
			if (chatState == 5) {
				messageButton.setText(R.string.ctx_unblock);
			}
			ViewHelper.applyActionColor(messageButton);
			messageButton.setOnClickListener(this);
			BuddyStore.animateIn(this, findViewById(R.id.layout_chat));
		}
		if (!showMessageButton) {
			messageButton.setVisibility(View.GONE);
		}
		findViewById(R.id.bt_like).setOnClickListener(this);
		// the avatar is as high as the value the helper returns
		View child = findViewById(R.id.iv_avatar);
		final int height = app.filters.AppUtils.getScreenWidth(context);
		ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
		layoutParams.height = height;
		child.setLayoutParams(layoutParams);
	}

	/**
	 * With a placeholder requested, an empty URL shows the default image and returns before any
	 * load. Otherwise a cached bitmap is shown, looked up by URL and then by handle, while the
	 * real image loads.
	 */
	private void loadAvatar(final boolean needPlaceHolder) {
		final Buddy buddy = profile;
		final String imageUrl = buddy.imageUrl;
		if (needPlaceHolder) {
			if (imageUrl == null || imageUrl.length() == 0) {
				BuddyStore.verifyAppContextB(this);
				avatarView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.avatar_unknown_default_large));
				return;
			}
			final Bitmap bitmap = TrackingInstant.loadBitmap(imageUrl);
			if (bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			} else {
				final Bitmap bitmap2 = TrackingInstant.loadBitmap(buddy.handle);
				if (bitmap2 != null) {
					avatarView.setImageBitmap(bitmap2);
				}
			}
		}
		String imageId = buddy.imageUrl;
		// A numeric handle gets "_l" appended to the URL id, so "pic9" becomes "pic9_l". Otherwise
		// everything up to the first underscore is replaced, so "ab_123" becomes "urpo_123".
		if (app.filters.AppUtils.isNumeric(buddy.handle)) {
			imageId = imageId + "_l";
		} else {
			final int p = imageId.indexOf("_");
			if (p != -1) {
				imageId = "urpo_" + imageId.substring(p + 1);
			}
		}
		Buddy.loadAvatar(this, avatarView, imageId, -1, new AvatarCallback(this), false);
	}

	protected final void bindProfile(final BuddyProfile result) {
		profileResult = result;
		// The image URLs are compared before profile is replaced. Only a changed URL evicts the
		// handle's cached bitmap and forces a reload without a placeholder.
		final boolean imageChanged = !profile.imageUrl.equals(result.getBuddy().imageUrl);
		profile = result.getBuddy();
		if (imageChanged) {
			BitmapCache.bitmapCache.remove(profile.handle);
			loadAvatar(false);
		}
		updateTitle();
		// The fresh buddy is written to the in-memory user cache and to the content store. A
		// RESULT_OK with an empty intent is also set, before any caller gets it.
		AvatarManager.userCache.put(profile.handle, profile);
		BuddyStore.refreshBuddy(getContentResolver(), profile);
		loadAvatar(true);
		final Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		final FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.bt_like);
		floatingActionButton.show();
		likesView.setText(String.valueOf(result.changeTime));
		final Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		likesView.startAnimation(animation);
		// local time of the profile's time zone, in half hours
		final DateFormat dateFormat = new SimpleDateFormat("HH:mm a");
		// For example, timeZone 16 gives 16 × 1,800,000 = 28,800,000 ms, which is UTC+8. Hours 6
		// to 18, both included, get the noon icon; the rest get the evening one.
		final SimpleTimeZone simpleTimeZone = new SimpleTimeZone(profileResult.timeZone * 60 * 30 * 1000, "UTC");
		dateFormat.setTimeZone(simpleTimeZone);
		final Date timeNow = new Date();
		TextView subtitle = (TextView) toolbar.findViewById(R.id.tv_sub_title);
		subtitle.setText(dateFormat.format(timeNow));
		final Calendar calendar = Calendar.getInstance(simpleTimeZone);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int icon;
		if (hour >= 6 && hour <= 18) {
			icon = R.drawable.weather_noon;
		} else {
			icon = R.drawable.weather_evening;
		}
		subtitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

		final String hobbyString = result.hobby;
		String[] hobbies = null;
		try {
			// The hobby field is JSON such as {"d":[2,5]}, and each id indexes the array from
			// getHobbyResIds. A parse error or a bad index throws before hobbies is assigned, so
			// it takes the clear path below.
			if (hobbyString.length() != 0) {
				final JSONObject object = new JSONObject(hobbyString);
				if (object.has("d")) {
					final JSONArray hobbyIds = object.getJSONArray("d");
					final int len = hobbyIds.length();
					if (len != 0) {
						final int[] resIds = BuddyProfile.getHobbyResIds();
						final String[] names = new String[len];
						for (int i = 0; i < len; ++i) {
							final int id = hobbyIds.getInt(i);
							names[i] = getString(resIds[id]);
						}
						hobbies = names;
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (hobbies != null) {
			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_hobby_tag);
			if (recyclerView == null) {
				// The tag list comes from a ViewStub the first time; later calls find the inflated
				// RecyclerView.
				recyclerView = (RecyclerView) ((ViewStub) findViewById(R.id.stub_hobby_tag)).inflate();
			}
			// The span count is the screen width from the helper. TextSpanSizeLookup gets the tag
			// texts, a Paint and a Rect to size each tag's span.
			final GridLayoutManager layoutManager = new GridLayoutManager(this, app.filters.AppUtils.getScreenWidth(this));
			layoutManager.setSpanSizeLookup(new TextSpanSizeLookup(hobbies, new Paint(), this, new Rect()));
			recyclerView.setLayoutManager(layoutManager);
			final Animation tagAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			recyclerView.startAnimation(tagAnimation);
			recyclerView.setAdapter(new HobbyTagAdapter(this, hobbies));
		} else {
			final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_hobby_tag);
			if (recyclerView != null) {
				((HobbyTagAdapter)recyclerView.getAdapter()).clear();
			}
		}

		// A high badge switches to unblock mode once; if chatState is already 5, nothing changes.
		if (result.hasHighBadge() && chatState != 5) {
			chatState = 5;
			startChatButton.setText(R.string.ctx_unblock);
		}
	}

	public final void updateTitle() {
		// The action-bar title is cleared so only the toolbar's tv_title shows the name. A null
		// profile leaves that view untouched.
		getSupportActionBar().setTitle("");
		final TextView titleView;
		titleView = (TextView) toolbar.findViewById(R.id.tv_title);
		if (profile == null) {
			return;
		}
		if (profile.isBanned()) {
			titleView.setText(R.string.account_banned);
		} else {
			titleView.setText(profile.getNickname(this));
		}
		AppUtils.loadFlagIcon(this, titleView, profile.getComment(), true, false);
	}

	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 154 with RESULT_OK opens the chat and closes the profile.
		if (requestCode == 154 && resultCode == RESULT_OK) {
			ChatLinkOpener.openChatLink(this, profile);
			finish();
		}
	}

	@Override
	public final void onClick(final View view) {
		final Buddy buddy = profile;
		final int id = view.getId();
		if (id == R.id.bt_start_chat) {
			if (chatState == 4) {
				ChatLinkOpener.openChatLink(this, profile);
				finish();
			} else if (chatState == 5) {
				// unblock, then offer a new chat
				ImHelper.getInstance();
				// The unblock task reports from the executor, so the view changes are posted to
				// the UI thread. They reset chatState to 0 and return result code 1 with profileId
				// in "chrl.dt".
				final UpdateListener listener = new UpdateListener() {
					@Override
					public void onUpdate(final int status, final Object result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									final TextView bt = (Button) findViewById(R.id.bt_start_chat);
									BuddyStore.animateIn(ProfileOthersNewActivity.this, findViewById(R.id.layout_chat));
									bt.setText(R.string.start_new);
									chatState = 0;
									final Intent intent = new Intent();
									intent.putExtra("chrl.dt", profileId);
									setResult(1, intent);
								} catch (final Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				};
				AppUtils.executor.execute(new TaskRunnable(this, buddy.handle, listener, 1));
			} else {
				ChatLinkOpener.openChatLink(this, profile);
			}
		} else if (id == R.id.bt_like) {
			// A like already recorded as verified only shows a toast. A successful request (code
			// 0) marks it verified, adds 1 to the count and plays the animation. Codes 103 and
			// 19235 map to the not-connected and network snackbars; any other code is shown raw.
			if (profileResult != null && profileResult.verified) {
				app.filters.AppUtils.showShortToastResId(this, R.string.already_liked);
				return;
			}
			LikeUserRequest.likeUser(this, buddy.handle, true, new UpdateListener() {
				@Override
				public void onUpdate(final int code, final Object result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (code == 0) {
									profileResult.verified = true;
									profileResult.changeTime++;
									likesView.setText(String.valueOf(profileResult.changeTime));
									RelaxAnimHelper.showLikeAnim(ProfileOthersNewActivity.this);
								} else if (code == 103) {
									Snackbar.make(contentView, R.string.error_not_connected, Snackbar.LENGTH_SHORT).show();
								} else if (code == 19235) {
									Snackbar.make(contentView, R.string.error_network_not_available, Snackbar.LENGTH_SHORT).show();
								} else {
									Snackbar.make(contentView, "ERROR:" + code, Snackbar.LENGTH_SHORT).show();
								}
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		String profileId;
		super.onCreate(savedInstanceState);
		app.filters.AppUtils.applyTheme(this);
		final Intent intent = getIntent();
		chatState = intent.getIntExtra("chrl.dt8", 0);
		contentView = ViewHelper.inflateThemed(this, R.layout.profile_others_aha);
		startChatButton = (Button) findViewById(R.id.bt_start_chat);
		toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
		likesView = (TextView) findViewById(R.id.tv_likes);
		// Without the extra, the id comes from a link that starts with either prefix. Any trailing
		// slash is dropped and the last path segment is kept, so a link ending in /12345/ gives
		// 12345. A non-numeric or missing id shows a toast and finishes.
		if (!intent.hasExtra("chrl.dt")) {
			Uri link = null;
			profileId = null;
			try {
				link = intent.getData();
				if (link != null && link.toString().length() > 0) {
					final String name = link.toString();
					final String[] prefix = new String[]{"http://app.example/p", "https://app.example/p"};
					int p = -1;
					for (int i = 0, len = prefix.length; i < len; ++i) {
						final String item = prefix[i];
						if (name.startsWith(item)) {
							p = item.length();
							break;
						}
					}
					if (p > -1) {
						String temp = name;
						if (name.endsWith("/")) {
							temp = name.substring(0, name.length() - 1);
						}
						profileId = temp.substring(temp.lastIndexOf("/") + 1);
						if (!app.filters.AppUtils.isNumeric(profileId)) {
							profileId = null;
						}
					}
				}
			} catch (final Exception e) {
				util.AppUtils.logErrorMessage("PflOthersAct", "ERROR in _handleStatusIntent!!!", e);
			}
			this.profileId = profileId;
			if (profileId == null || profileId.length() == 0) {
				app.filters.AppUtils.showShortToastResId(this, R.string.error_try_later);
				finish();
				return;
			}
			ImHelper.getInstance();
			final Buddy buddy = ImHelper.getBuddy(this, profileId);
			if (buddy != null) {
				profile = buddy;
			}
		} else {
			profileId = intent.getStringExtra("chrl.dt");
			this.profileId = profileId;
			profile = ImHelper.getBuddy(this, profileId);
		}
		// With no cached buddy, the fetch starts only when ConnectionState.checkConnection returns
		// true; the views are then built by onProfileLoaded.
		if (profile != null) {
			initViews(this);
		} else {
			try {
				final ProfileLoadCallback callback = new ProfileLoadCallback(this);
				if (ConnectionState.checkConnection(this, callback)) {
					AppUtils.executor.execute(new DispatchRunnable(this, profileId, callback, 0));
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final Dialog onCreateDialog(final int id) {
		return onCreateDialog(id, null);
	}

	@Override
	protected final Dialog onCreateDialog(final int id, final Bundle args) {
		switch (id) {
			case 1204:
				// Dialog 1204 records the profile's handle as the report target before building
				// the report dialog.
				DialogFactory.setReason(profile.handle);
				return new DialogFactory.ReportAbuseDialog(ProfileOthersNewActivity.this);
			default:
				return null;
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// Both branches inflate the same report menu. On an inflate error, the superclass result
		// is returned without optionsMenu being stored.
		try {
			if (chatState == 1) {
				getMenuInflater().inflate(R.menu.profile_others_report, menu);
			} else {
				getMenuInflater().inflate(R.menu.profile_others_report, menu);
			}
			optionsMenu = menu;
			final boolean rvl = super.onCreateOptionsMenu(menu);
			return rvl;
		} catch (final Exception e) {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem menuItem) {
		final int menuId = menuItem.getItemId();
		// Home navigates back and consumes the event. Report opens dialog 1204, but still falls
		// through to the superclass.
		if (menuId == android.R.id.home) {
			BackNavigator.navigateBack(this);
			return true;
		}
		if (menuId == R.id.action_report) {
			showDialog(1204);
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Paired with onStop, so point and error broadcasts only reach a visible screen.
		// The host app sends these broadcasts, so from Android 13 the receiver is registered exported.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(chatReceiver, receiverFilter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(chatReceiver, receiverFilter);
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();
		unregisterReceiver(chatReceiver);
	}
}
