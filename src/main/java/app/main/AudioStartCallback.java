package app.main;

import android.app.Activity;

import com.renlevik.plugin.moxi.DispatchTask;

import java.util.Set;

import org.appspot.apprtc.AppRTCAudioManager;

import app.recycler.ui.UpdateListener;

/**
 * Callback by kind: 0 (MoxiChatActivity) audio routing events, which need nothing; 1
 * (MoxiMainActivity) the hearts were recovered, so a toast and the new hearts show; 2 (a start
 * call that pays with points) hands the points answer on to the wrapped listener.
 */
public final class AudioStartCallback implements AppRTCAudioManager.AudioManagerEvents, UpdateListener {
	public final Object target;
	public final int kind;

	public AudioStartCallback(Object target, int kind) {
		this.target = target;
		this.kind = kind;
	}

	/**
	 * Kind 0 needs no reaction to routing changes, so device changes are ignored here.
	 */
	@Override
	public final void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
	}

	@Override
	public final void onUpdate(int code, Object data) {
		if (kind == 1) {
			// Only code 0 shows anything; any other code on kind 1 is dropped without a message.
			if (code == 0) {
				Activity activity = (Activity) target;
				// Posted with runOnUiThread so the toast and hearts update on the UI thread,
				// whatever thread reported the result.
				activity.runOnUiThread(new DispatchTask(activity, 2));
			}
		} else if (kind == 2) {
			((UpdateListener) target).onUpdate(code, data);
		}
	}
}
