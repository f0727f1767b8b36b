/*
 * Shared callback whose behaviour depends on the stored target, payload and kind. As a completion
 * callback, it shows the payload gift in the target activity's comment list. As an update
 * listener, kind 1 sends the response to the challenge timer along with its question. Any other
 * kind forwards the error code to the target listener.
 */
package live.aha.chat;

import api.RecoverRequest;
import app.battle.ChallengeTimer;
import app.model.GiftImage;
import app.recycler.ui.UpdateListener;
import app.common.AppUtils;
import quiz.Question;

public final class SwitchCallback implements AppUtils.Callback, UpdateListener {

    public SwitchCallback(Object owner, Object arg, int kind) {
        this.type = kind;
        this.target = owner;
        this.payload = arg;
    }

    @Override
    public void onComplete() {
        final MatchFlipActivity owner = (MatchFlipActivityApp) target;
        final GiftImage gift = (GiftImage) payload;
        // Nothing is shown without a controller. The comment list is fetched from the controller
        // once and then cached on the owner.
        if (owner.controller != null) {
            if (owner.commentList == null) owner.commentList = owner.controller.getCommentList();
            owner.controller.showGift(owner.commentList, gift);

        }

    }


    @Override
    public final void onUpdate(int errorCode, Object data) {
        switch (type) {
            case 1:
                ChallengeTimer.handleResponse(
                        (ChallengeTimer) target,
                        (Question) payload,
                        errorCode,
                        data
                );
                break;

            default:
                ((UpdateListener) target).onUpdate(errorCode, ((RecoverRequest) payload).response);
                break;
        }

    }

    public final Object target;
    public final Object payload;
    public final int type;
}
