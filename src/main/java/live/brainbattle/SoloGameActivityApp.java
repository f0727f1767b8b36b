/*
 * Runs a match against one peer on top of MatchFlipActivityApp. onCreate reads the peer and the
 * room id from the launching intent, adds the decline and remote-cancel actions to the inherited
 * intentFilter, and builds callFilter for callReceiver. callReceiver reacts to call status
 * broadcasts with toasts, a points prompt or finishing, and onBroadcast ends the call when a
 * decline matches the room id or a cancel matches the session's peer. callReceiver is registered
 * in registerReceivers and unregistered in onPause.
 */
package live.brainbattle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import app.battle.BuddyManager;

import com.renlevik.plugin.moxi.R;

import quiz.BattleInfo;

import app.filters.AppUtils;

public class SoloGameActivityApp extends MatchFlipActivityApp  {

	protected BattleInfo                   peer;
	private   IntentFilter                 callFilter;

	public static final int            defaultMode;
	static {
		defaultMode = 0;
	}
	private   String                       roomId;

	@Override
	protected final void  registerReceivers() {
		super.registerReceivers();
		
		registerReceiver(callReceiver, callFilter);
	}
	
	@Override
	protected final void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		intentFilter.addAction("aha.friend.decline");
		intentFilter.addAction("aha.friend.remotecel");
		callFilter = new IntentFilter();
		callFilter.addAction("chrl.aem");
		callFilter.addAction("chrl.rejected");
		callFilter.addAction("chrl.accped");
		callFilter.addAction("chrl.bzy");
		
		Intent intent = getIntent();

		// The peer's display name is used in the slow-network decline message.
		peer = BuddyManager.getBuddy(this, intent.getStringExtra("chrl.dt"));
		intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true);
		roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");
	}

	private BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			try {
				String action = arg1.getAction();
				if (action.equals("chrl.aem")) {
					// A missing code reads as -1 and falls through to the toast branch. Code 120
					// instead shows a dialog with the not-enough-points strings; yes starts an
					// activity for the chrl.buy_pots action and finishes, while no just closes the
					// dialog.
					int code = arg1.getIntExtra("chrl.dt", -1);
					if (code == 120) {
						new AlertDialog.Builder(SoloGameActivityApp.this)
							.setTitle(R.string.title_not_enough_points)
							.setMessage(R.string.text_not_enough_points)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent("chrl.buy_pots");
									startActivity(intent);
									finish();
								}
							})
							.setNegativeButton(R.string.no, new DismissClickListener())
							.show();
					} else {
						String msg = arg1.getStringExtra("chrl.dt2");
						AppUtils.showLongToastSafe(SoloGameActivityApp.this, msg);
					}
					
				} else if (action.equals("chrl.rejected")) {
					AppUtils.showLongToastResId(SoloGameActivityApp.this, R.string.call_declined);
					
					finish();
				} else if (action.equals("chrl.accped")) {
					 
					 
				} else if (action.equals("chrl.bzy")) {
					AppUtils.showLongToastResId(SoloGameActivityApp.this, R.string.call_busy);
					finish();
				}
			} catch (Exception e) {
				// Any failure, such as a broadcast without an action, is only logged.
				Log.e("MatchFlpAct", "ERROR in receiveIntent");
			}
		}
	};
	
	@Override
	protected final void onPause() {
		unregisterReceiver(callReceiver);
		super.onPause();
	}
    @Override
    protected final void onBroadcast(String action, Intent intent) {
    	try {
    		// Broadcasts are ignored until a session exists.
    		if (session == null) return;
			if (action.equals("aha.friend.decline")) {
				// Only a decline for this room counts. Cause 0 or a missing cause shows declined,
				// 1 shows busy, 2 shows the slow-network text with the peer's name, and anything
				// else a generic error; then the call is hung up and the activity closes.
				if (intent.getStringExtra("chrl.dt").equals(roomId)) {
					int declineCause = intent.getIntExtra("chrl.dt2", 0);
					String msg;
					switch (declineCause) {
					case 0:
						msg = getString(R.string.call_declined);
						break;
					case 1:
						msg = getString(R.string.call_busy);
						break;
					case 2:
						msg = getString(R.string.call_decline_network_slow, peer.getDisplayName(this));
						break;
					default:
						msg = getString(R.string.error_try_later);
					}
					AppUtils.showLongToastSafe(SoloGameActivityApp.this, msg);
					onCallHangUp();
	    			finish();
	    		}
				
			} else if (action.equals("aha.friend.remotecel")) {
				// A cancel counts only when it names the session's peer, and unlike a decline it
				// finishes without onCallHangUp.
				if (intent.getStringExtra("chrl.dt").equals(session.getPeerId())) {
					AppUtils.showLongToastResId(this, R.string.call_canceled);
	    			finish();
	    		}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public final void onMatchStart() {
		// The three runnables are posted in this order, so they run in this order on the UI
		// thread; opcode 5 starts the countdown through MatchFlipActivityApp.startCountdown.
		runOnUiThread(new DeactivateRunnable(this));
		
		runOnUiThread(new DispatchRunnable(this, 5));
		runOnUiThread(new SoloHintTask(this, 1));
	}
}
