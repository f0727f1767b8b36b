/*
 * A TransitionDrawable subclass that adds no behaviour of its own.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public final class CrossfadeDrawable extends TransitionDrawable
{
    public CrossfadeDrawable(Drawable[] drawables)
    {
        super(drawables);
    }
}
