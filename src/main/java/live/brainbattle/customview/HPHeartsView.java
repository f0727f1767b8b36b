/*
 * Shows a row of five hearts whose filled portion tracks BuddySync.getBoostLevel() on a scale of 0
 * to 5. A layer of empty hearts sits under a horizontally clipped layer of full hearts, and the
 * clip level sets how much of the full row shows. scheduleUpdate stores a delay, refreshes the
 * level and then repeats itself through tickRunnable. onVisibilityChanged restarts the loop when
 * the view becomes visible and cancels it otherwise.
 */
package live.brainbattle.customview;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.battle.BuddySync;

import com.renlevik.plugin.moxi.R;

public class HPHeartsView extends AppCompatImageView
{
    public HPHeartsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * -1 means no refresh period has been set, so scheduleUpdate returns right away until a caller
     * passes a delay of zero or more.
     */
    private       int  delay = -1;
    private final ClipDrawable fillDrawable;
    private final LayerDrawable heartsDrawable;

    public HPHeartsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // The clip is anchored on the left, so a partial level reveals the full hearts from left
        // to right.
        fillDrawable = new ClipDrawable(buildHeartsDrawable(R.drawable.like_full),
                                        Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable emptyDrawable = buildHeartsDrawable(R.drawable.like_empty);

        Drawable[] layerDrawable = {emptyDrawable, fillDrawable};
        heartsDrawable = new LayerDrawable(layerDrawable);
    }

    private Drawable buildHeartsDrawable(int drawableId)
    {
        final int totalHearts = 5;
        Drawable[] hearts = new Drawable[totalHearts];
        for (int i = 0; i < hearts.length; i++) {
            hearts[i] = getResources().getDrawable(drawableId);
        }

        LayerDrawable fullHearts = new LayerDrawable(hearts);

        int width = hearts[0].getIntrinsicWidth();
        int allWidth = width * totalHearts;

        // Each layer is inset so that heart i covers the slot from width*i to width*(i+1). For a
        // width of 40, the total is 200, and heart 1 gets a left inset of 40 and a right inset of
        // 120. The last heart takes the rightmost slot with no right inset.
        for (int i = 0; i < fullHearts.getNumberOfLayers(); i++) {
            if (i < 4)
                fullHearts.setLayerInset(i, width * i, 0, allWidth - width * (i + 1), 0);
            else
                fullHearts.setLayerInset(i, width * Math.max(i, 1), 0, 0, 0);
        }

        return fullHearts;
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE)
            scheduleUpdate(delay);
        else
            removeCallbacks(tickRunnable);
    }

    private final Runnable tickRunnable = new Runnable()
    {
        @Override
        public final void run() {
            scheduleUpdate(delay);
        }
    };

    public final void scheduleUpdate(int delay)
    {
        if (delay < 0)
            return;

        this.delay = delay;
        double progress = BuddySync.getBoostLevel();
        // The boost level is turned into the drawable level range of 0 to 10000. For example, a
        // boost of 2.5 gives 5000, which reveals the full hearts up to the middle of the third
        // heart.
        int level = (int) Math.round((progress / 5) * 10000);
        fillDrawable.setLevel(level);

        setImageDrawable(heartsDrawable);

        // Removing any pending tick before posting keeps only one refresh loop active, even when
        // this method is called again from outside.
        removeCallbacks(tickRunnable);
        postDelayed(tickRunnable, delay);
    }
}
