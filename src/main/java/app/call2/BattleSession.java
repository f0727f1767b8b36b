package app.call2;

import android.app.Activity;
import android.view.View;

import quiz.BattleInfo;

public abstract class BattleSession implements View.OnClickListener {

    public BattleInfo item;
    public final Activity activity;
    protected String title;
    public long timestamp;
    public final boolean enabled;

    public int position = 0;
    public final int mode;

    /**
     * Every session from this constructor is enabled with mode 0, and both fields are final.
     */
    protected BattleSession(Activity activity) {
        this.activity = activity;
        this.enabled = true;
        this.mode = 0;
    }

    public abstract void bind(BattleInfo battleInfo);

    public abstract void setSelected(boolean selected);

    /**
     * Null until a subclass assigns title.
     */
    public final String getTitle() {
        return title;
    }

}
