/*
 * Runs a paged video-match screen on top of MatchFlipActivity. It keeps one remote-video view and
 * one local-video view and moves them onto whichever page is current. It also handles the
 * points-purchase result, plays gift animations and decides when the back key may end the call.
 * initViews creates the EglBase that createSession hands to VideoChatViewHelper, so it must run
 * before a session is built, and releaseResources frees it. createController supplies the
 * MatchFlipChatView that the session and the page callbacks cast and drive.
 */
package live.aha.chat;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renlevik.plugin.moxi.R;

import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;

import app.chat.gift.BaseCallHost;
import app.chat.gift.BaseMatchView;
import app.call.BuddyStore;
import app.call.DialogActionListener;
import app.call.MatchFlipDismissListener;
import app.common.AppUtils;
import app.common.RemoteConfig;
import app.filters.JSONResourceReader;
import app.model.Buddy;
import app.model.Gift;
import app.model.GiftImage;
import app.ui.DialogBuilder;

public class MatchFlipActivityApp extends MatchFlipActivity {
	public static final int INITIAL_FLAG = 0;

	private EglBase eglBase;

	@Override
	protected final boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 736 sets enabled again whatever the result code. Only a RESULT_OK with a
		// positive "chrl.dt" offer is saved, together with "chrl.dt2", and the points label then
		// shows RemoteConfig.savedVersion. Returning true tells the caller the result was
		// consumed; other codes return false.
		if (requestCode == 736) {
			enabled = true;
			if (resultCode == RESULT_OK) {
				final int offer = data.getIntExtra("chrl.dt", 0);
				if (offer > 0) {
					RemoteConfig.saveRecord(this, offer, data.getLongExtra("chrl.dt2", 0));
					if (pointsButton != null) {
						pointsButton.setText(String.valueOf(RemoteConfig.savedVersion));
					}
				}
			}
			return true;
		}
		return false;
	}

	@Override
	protected final void onPageChanged(final int currentPage, final int[] colors) {
		// On any page past the first while a buddy is matched, the page is never bound. An open
		// peer connection is dropped, and the comments and profile are hidden first.
		if ((currentPage > 0) && (controller != null) && (controller.buddy != null)) {
			if (((VideoChatViewHelper) session).peerConnection != null) {
				session.disconnect(false);
				if (commentList != null) {
					((MatchFlipChatView) controller).detachList(commentList);
					commentList.setVisibility(View.INVISIBLE);
				}
				((MatchFlipChatView) controller).clearProfile();
				controller.setChatVisible(false);
			}
			return;
		}
		final ViewGroup node = pageAdapter.getPage(currentPage);
		if (node == null) {
			return;
		}

		// Header and footer are inflated only once. The remote view goes in at index 0, under the
		// page content, and the local view is appended last; setZOrderMediaOverlay lets the local
		// surface draw over the remote one.
		if (headerView == null) {
			headerView = getLayoutInflater().inflate(R.layout.include_remote_video_layout, null, false);
			node.addView(headerView, 0);
		}

		if (footerView == null) {
			footerView = getLayoutInflater().inflate(R.layout.include_local_video_layout, null, false);
			node.addView(footerView, node.getChildCount());
			((AHASurfaceViewRenderer) footerView.findViewById(R.id.local_video_view)).setZOrderMediaOverlay(true);

			// initCall runs only on the first pass, when the footer is first created.
			initCall(getIntent());

			if (currentPage == 0 && ((VideoChatViewHelper) session).peerConnection == null) {
				session.setView(node);
			}
		}

		// bindPage moves the shared views onto this node before the session binds its views, so
		// session.bindViews finds them in the current page.
		bindPage(node, colors[0]);
		if (session != null) {
			session.bindViews(node);
		}

		((AHASurfaceViewRenderer) footerView.findViewById(R.id.local_video_view)).setBlackScreenColor(colors[0]);
		((AHASurfaceViewRenderer) headerView.findViewById(R.id.remote_video_view)).setBlackScreenColor(colors[0]);
	}

	@Override
	protected final void onLeave() {
		// Leaving hangs up only when autoPlay is off and enabled is true; otherwise the call is
		// kept.
		if (!autoPlay) {
			if (enabled) {
				onCallHangUp();
				finish();
			}
		}
	}

	@Override
	protected final void prepareCall() {
		final String title  = getString(R.string.title_not_enough_points);
		// The positive button is set after show() on the shown dialog. The dialog is not
		// cancelable, so it closes only through its button, and that close reaches
		// MatchFlipDismissListener.
		final String message = getString(R.string.gender_preference_explain) + "\n\n"
				+ getString(R.string.points_each_time, String.valueOf(8));
		final DialogBuilder builder = new DialogBuilder(this, 1);
		builder.setIcon(R.drawable.img_points_big);
		builder.setup();
		builder.setTitle(title).setMessage(message);
		final androidx.appcompat.app.AlertDialog payWall = builder.show();
		builder.setPositiveButton(R.string.buy_points, new DialogActionListener(this, payWall, 0));
		payWall.setCancelable(false);
		payWall.setOnDismissListener(new MatchFlipDismissListener(this));
	}

	@Override
	public final void onGiftReceived(final String jsPayload) {
		// A payload that fails to parse is logged and dropped. A valid gift plays with autoHide
		// set.
		try {
			final JSONObject jsonObject = new JSONObject(jsPayload);
			final Gift gift = Gift.fromJson(MatchFlipActivityApp.this, jsonObject);
			showProfile(gift.image, true);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void showProfile(final GiftImage giftImage, final boolean autoHide) {
		// The reader is created and starts loading only once, then is reused for every animation.
		// A SwitchCallback is passed only when autoHide is requested.
		if (flipDialog == null) {
			flipDialog = new JSONResourceReader(this, getPackageName());
			flipDialog.loadJsonStringAsync();
		}
		final SwitchCallback callback = autoHide ? new SwitchCallback(this, giftImage, 0) : null;
		AppUtils.playAnimation(this, commentsContainer, flipDialog, giftImage.getFileName(), callback);
	}

	@Override
	protected final void bindPage(final ViewGroup node, final int color) {
		// Both views are expected to already have a parent. Each one is detached from its old page
		// and re-added at the same end it held: header first, footer last.
		if (headerView.getParent() != node) {
			((ViewGroup) headerView.getParent()).removeView(headerView);
			node.addView(headerView, 0);
		}
		if (footerView.getParent() != node) {
			((ViewGroup) footerView.getParent()).removeView(footerView);
			node.addView(footerView, node.getChildCount());
		}

		headerView.findViewById(R.id.remote_video_view).setBackgroundColor(color);

		footerView.findViewById(R.id.local_video_view).setBackgroundColor(color);
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Buddy buddy;
		long timeLeft;
		int errorCode;
		if (controller == null) {
			return super.onKeyDown(keyCode, event);
		}
		// The back key closes the input panel first, then the controller panel. Only then does it
		// consider leaving, and the key is always consumed once a controller exists.
		if (((MatchFlipChatView) controller).chatInput != null && ((MatchFlipChatView) controller).chatInput.isPanelShowing()) {
			((MatchFlipChatView) controller).chatInput.togglePanel();
		} else if (controller.isPanelOpen()) {
			controller.closePanel();
		} else {
			buddy = controller.buddy;
			if (buddy != null && BuddyStore.hasHistory(getContentResolver(), buddy.handle)) {
				onCallHangUp();
				finish();
			} else {
				// In this branch, when timeLeft is 0 or less, the toast shows the seconds to wait
				// as -timeLeft/1000 + 1. For example, -2500 ms gives 2 + 1 = 3. Phase 1 also
				// stamps lastTime.
				timeLeft = timer.remainingMillis();
				errorCode = timer.getPhase();
				if (timeLeft <= 0) {
					if (buddy == null) {
						onCallHangUp();
						finish();
					} else if (errorCode == 1) {
						lastTime = System.currentTimeMillis();
						app.filters.AppUtils.showShortToastSafe(this, getString(R.string.wait_for_seconds, String.valueOf((int) (-timeLeft / 1000) + 1)));
					} else {
						app.filters.AppUtils.showShortToastSafe(this, getString(R.string.wait_for_seconds, String.valueOf((int) (-timeLeft / 1000) + 1)));
					}
				} else {
					if (errorCode == 0) {
						onCallHangUp();
						finish();
					} else if (buddy == null) {
						lastTime = 0;
						onCallHangUp();
						finish();
					} else {
						final long timeNow = System.currentTimeMillis();
						// Double press rule: the first press stores the time and shows a hint. A
						// second press within 6000 ms leaves. Presses at t and t+4000 exit; t+7000
						// only shows the hint again.
						if (timeNow - lastTime >= 6 * 1000L) {
							lastTime = timeNow;
							app.filters.AppUtils.showShortToastResId(this, R.string.press_again_to_quit);
						} else {
							lastTime = 0;
							onCallHangUp();
							finish();
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	protected final void initViews() {
		eglBase = EglBase.create();
	}

	@Override
	protected final void releaseResources() {
		eglBase.release();
	}

	@Override
	protected final BaseCallHost createSession(final Intent intent) {
		return new VideoChatViewHelper(this, intent, (MatchFlipChatView) controller, eglBase);
	}

	@Override
	protected final BaseMatchView createController() {
		return new MatchFlipChatView(this);
	}
}
