package app.theme2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.renlevik.plugin.moxi.R;

public final class ThemeWrapper {
    /**
     * Index 0 reads the platform theme attribute and index 1 the AppCompat one; the platform value
     * wins when both are set.
     */
    private final static int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    private final static int[] overlayAttrs = new int[]{R.attr.materialThemeOverlay};

    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        // A value of 0 means no materialThemeOverlay was given, and the context is then returned
        // unchanged.
        int themeId = a.getResourceId(0, 0);
        a.recycle();

        boolean wrapped = false;
        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper contextThemeWrapper = (ContextThemeWrapper) context;
            if (contextThemeWrapper.getThemeResId() == themeId) {
                // Context is already wrapped with the target theme, so return as is
                wrapped = true;
            }
        }

        if (themeId != 0 && !wrapped) {
            // We should wrap the context
            final ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeId);

            // Check if we have any extra theme overlays
            a = context.obtainStyledAttributes(attrs, themeAttrs);
            // These are read from the original context, not from themedContext.
            int themeOverlay = a.getResourceId(0, 0);
            int appCompatThemeOverlay = a.getResourceId(1, 0);
            a.recycle();

            // If we have any extra theme overlays, apply them
            int extraThemeOverlay = themeOverlay != 0 ? themeOverlay : appCompatThemeOverlay;
            if (extraThemeOverlay != 0) {
                // Apply the extra theme overlay
                themedContext.getTheme().applyStyle(extraThemeOverlay, true);
            }
            return themedContext;
        }

        return context;
    }
}
