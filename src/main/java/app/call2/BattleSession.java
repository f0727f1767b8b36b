package app.call2;

import android.app.Activity;
import android.view.View;

import quiz.BattleInfo;

public abstract class BattleSession implements View.OnClickListener {

    public BattleInfo opponent;
    public final Activity activity;
    protected String peerKey;
    public long startTime;
    public boolean active;
    public boolean hasVideo = true;
    public int likeCount = 0;

    public int position = 0;
    public final int mode;

    /**
     * Every session from this constructor starts active with mode 0.
     */
    protected BattleSession(Activity activity) {
        this.activity = activity;
        this.active = true;
        this.mode = 0;
    }

    public abstract void updateBattle(BattleInfo battleInfo);

    public abstract void setReportVisible(boolean visible);

    /**
     * The room (channel) of the battle; null until a subclass assigns peerKey.
     */
    public final String getSessionId() {
        return peerKey;
    }

    public final String getPeerId() {
        return opponent == null ? null : opponent.hiNo;
    }

}
