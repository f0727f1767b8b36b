/*
 * Completion listener: for kind 0 it stores the returned user on ProfileOthersNewActivity and
 * posts a UI update, and for other kinds it passes the result to
 * BattleVideoChat.broadcastPointsChanged.
 */
package live.brainbattle;

import app.recycler.ui.UpdateListener;

import check.CustomMessageTask;

import quiz.CallEventListener;

public final class ProfileUpdateCallback implements UpdateListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onUpdate(final int result, final Object object) {
        ProfileOthersNewActivity a = null;
        int mode;
        CallEventListener requestEntity;
        switch (this.kind) {
            case 0:
                a = (ProfileOthersNewActivity) this.target;
                mode = ProfileOthersNewActivity.NONE;
                // Only a zero result is used; object must then be a CallEventListener, whose buddy
                // is stored on the activity before CustomMessageTask kind 8 is posted to the UI
                // thread. Non-zero results are dropped.
                if (result == 0) {
                    requestEntity = (CallEventListener) object;
                    a.user = requestEntity.getBuddy();
                    a.runOnUiThread(new CustomMessageTask(a, requestEntity, 8));
                    break;
                }
                break;

            default:
                BattleVideoChat.broadcastPointsChanged((BattleVideoChat) this.target, result);
        }
    }

    public ProfileUpdateCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
