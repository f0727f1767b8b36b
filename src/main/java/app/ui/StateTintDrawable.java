/*
 * Wraps one drawable in a single-layer LayerDrawable and restyles it from the view state. Pressed
 * while enabled applies highlightFilter, disabled lowers alpha to disabledAlpha, and enabled
 * without a press shows it plain.
 */
package app.ui;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class StateTintDrawable extends LayerDrawable
{
    protected LightingColorFilter highlightFilter = new LightingColorFilter(0xffcccccc, 0x1);
    protected int disabledAlpha = 100;

    public StateTintDrawable(Drawable paramDrawable)
    {
        super(new Drawable[] { paramDrawable });
    }

    /**
     * A state set without state_enabled counts as disabled even when pressed, so {state_pressed}
     * alone dims rather than highlights.
     */
    protected final boolean onStateChange(int[] stateSet)
    {
        int enabled = 0;
        int pressed = 0;
        int length = stateSet.length;
        int index = 0;

        for (; ; )
        {
            if (index >= length)
            {
                break;
            }

            int state = stateSet[index];
            if (state == android.R.attr.state_enabled)
            {
                enabled = 1;
            } else if (state == android.R.attr.state_pressed)
            {
                pressed = 1;
            }

            ++index;
        }

        setAlpha(255);
        if (enabled != 0 && pressed != 0)
        {
            setColorFilter(highlightFilter);
        } else if (enabled == 0)
        {
            setColorFilter(null);
            // Alpha is reset to full above and only lowered here, so a drawable
            // that becomes enabled again returns to full alpha.
            setAlpha(disabledAlpha);
        } else
        {
            setColorFilter(null);
        }

        // Requests a redraw, since the filter or alpha may have changed.
        invalidateSelf();

        return super.onStateChange(stateSet);
    }

    /**
     * Returning true makes the framework deliver state changes to onStateChange.
     */
    public final boolean isStateful()
    {
        return true;
    }
}
