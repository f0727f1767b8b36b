/*
 * Runs one of five deferred jobs chosen by kind, taking three untyped arguments whose types depend
 * on that kind. Kinds 0, 2 and 4 pass their arguments on to a static helper, kind 1 plays an
 * animation inside an activity, and kind 3 sends a block-user request and reports success to a
 * listener. A kind outside 0 to 4 does nothing, and arguments of the wrong type throw
 * ClassCastException from run.
 */
package app.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.renlevik.plugin.moxi.R;
import com.renlevik.plugin.moxi.RtcCallStub;

import app.battle.NoOpUpdateListener;
import app.common.ITaskCallback;
import app.core.VideoEffect;
import app.filters.AnimationPlayer;
import app.model.Buddy;
import app.recycler.ui.UpdateListener;
import quiz.BattleInfo;
import live.aha.chat.VideoChatViewHelper;
import live.brainbattle.BattleVideoChat;
import requests.BlockUserRequest;

public final class BackgroundTask implements Runnable {
	public final int kind;
	public final Object first;
	public final Object second;
	/**
	 * Argument order per kind: 0 call, bundle, callback; 1 activity, effect, animation key; 2
	 * helper, text, buddy; 3 activity, user id, listener that may be null; 4 chat, profile id,
	 * battle info.
	 */
	public final Object third;

	public BackgroundTask(Object first, Object second, Object third, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				RtcCallStub call = (RtcCallStub) first;
				Bundle options = (Bundle) second;
				ITaskCallback resultListener = (ITaskCallback) third;
				RtcCallStub.connect(call, options, resultListener);
				break;
			}
			case 1: {
				Activity activity = (Activity) first;
				VideoEffect video = (VideoEffect) second;
				String key = (String) third;
				try {
					View imageView = activity.findViewById(R.id.iv_anim);
					// When the animation view is absent, the stub is inflated and the view it
					// returns is used instead.
					if (imageView == null) {
						ViewStub stub = activity.findViewById(R.id.stub_anim);
						imageView = stub.inflate();
					}
					// Example: an effect whose key is "x" gives the resource package
					// "com.renlevik.plugin.x".
					String resources = "com.renlevik.plugin." + video.getKey();
					new AnimationPlayer(activity).startAnimation(key, imageView, activity, resources, false, NoOpUpdateListener.instance);
				} catch (Exception e) {
					// Any failure, such as a missing stub or a failed animation start, is printed
					// and the task ends without rethrowing.
					e.printStackTrace();
				}
				break;
			}

			case 2: {
				VideoChatViewHelper helper = (VideoChatViewHelper) first;
				String text = (String) second;
				Buddy buddy = (Buddy) third;
				VideoChatViewHelper.showTranslationHint(helper, text, buddy);
				break;
			}

			case 3: {
				Activity activity = (Activity) first;
				String targetUserId = (String) second;
				UpdateListener updateListener = (UpdateListener) third;

				try {
					BlockUserRequest request = new BlockUserRequest(activity, targetUserId, true);

					// Only a zero result from execute counts as success; the listener then gets
					// code 0 with no data, and on any other result it is not called.
					if (request.execute() == 0){
						if (request.response.has("j")){
							request.response.getLong("j");
						}

						if(updateListener != null)
							updateListener.onUpdate(0, null);
					}
				} catch (Exception e) {
					// Any exception from building, sending or reading the request is printed, and
					// the listener is not called.
					e.printStackTrace();
				}
				break;
			}

			case 4: {
				BattleVideoChat chat = (BattleVideoChat) first;
				String profileId = (String) second;
				BattleInfo info = (BattleInfo) third;
				BattleVideoChat.refreshOpponentProfile(chat, profileId, info);
				break;
			}
		}
	}
}
