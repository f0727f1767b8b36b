/*
 * Applies a skin theme to activity views. inflateThemed must run first: on first use it reads the
 * chosen skin package name from the rxs preferences and loads ThemeData once into static state. It
 * then inflates the layout, sets it as the content view and sets up the toolbar. The apply methods
 * read that cached theme and do nothing while it is null, and a color value of 0 counts as unset.
 * A failure while theming clears the saved skin choice, so later loads also fall back to no skin.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renlevik.plugin.moxi.R;

import java.util.HashMap;

import util.AppUtils;

public final class ViewHelper {
    private static final SparseArray<Drawable> drawableCache = new SparseArray<>();
    public static final HashMap<String, Drawable> drawableMap = new HashMap<>();
    /**
     * Stays null until inflateThemed first runs; an empty string means no skin. Once it is
     * non-null, the preference is not read again in this process.
     */
    private static String skinPackage;
    /**
     * Set together with skinPackage; null when there is no skin or loading failed.
     */
    private static ThemeData theme;

    public static void applyBackgroundColor(View localView) {
        if (theme == null)
            return;

        if (localView == null) {
            return;
        }

        try {
            // A value of 0 means the theme set no mbc, so the view keeps its current background.
            if (theme.mainBackgroundColor != 0) {
                localView.setBackgroundColor(theme.mainBackgroundColor);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Tints a view's background with the action color according to the drawable type: a
     * StateListDrawable gets two alpha variants, a RippleDrawable's first layer gets the plain
     * color, and any other background gets a flat color. localView must be non-null.
     */
    @SuppressLint(value = "NewApi")
    public static void applyActionColor(View localView) {
        if (theme == null) {
            return;
        }
        Drawable localDrawable = localView.getBackground();
        int mainAc = theme.mainActionColor;

        if (localDrawable instanceof StateListDrawable) {
            if (mainAc != 0) {
                StateListDrawable localStateListDrawable = (StateListDrawable) localDrawable;
                GradientDrawable localGradientDrawable = (GradientDrawable) localStateListDrawable.getCurrent();
                // Keeps the color's RGB and forces alpha 0xdd, e.g. 0x3366cc becomes 0xdd3366cc;
                // the cast requires the current state drawable to be a GradientDrawable.
                localGradientDrawable.setColor(0xdd000000 | mainAc & 0xffffff);
                // Selects state drawable index 2, which stays selected, and colors it with alpha
                // 0xf7.
                localStateListDrawable.selectDrawable(2);
                localGradientDrawable = (GradientDrawable) localStateListDrawable.getCurrent();
                localGradientDrawable.setColor(0xf7000000 | mainAc & 0xffffff);
            }
        } else {
            if (mainAc == 0) {
                return;
            }
            int i;
            try {
                i = Build.VERSION.SDK_INT;
            } catch (NumberFormatException localNumberFormatException) {
                i = 3;
            }

            // SDK_INT above 20 means API 21 or later, where RippleDrawable is available; only its
            // layer 0 is recolored, and only if that layer is a GradientDrawable.
            if (i > 20) {
                if (localDrawable instanceof RippleDrawable) {
                    localDrawable = ((RippleDrawable) localDrawable).getDrawable(0);
                    if (localDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) localDrawable).setColor(mainAc);
                    }
                } else {
                    localView.setBackgroundColor(0xdd000000 | mainAc & 0xffffff);
                }
            } else {
                localView.setBackgroundColor(0xdd000000 | mainAc & 0xffffff);
            }
        }
    }

    /**
     * Reads ghbc and ghtc from the raw theme JSON on each call: ghbc tints the existing background
     * through an SRC_ATOP color filter, and ghtc sets the text color. A missing or unreadable key
     * leaves that part unchanged.
     */
    public static void applyTextColors(TextView localTextView) {
        if ((theme == null)) {
            return;
        }

        try {
            int i = 0;
            try {
                if (theme.config.has("ghbc")) {
                    i = theme.config.getInt("ghbc");
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }

            if (i != 0) {
                Drawable localDrawable = localTextView.getBackground();

                if (localDrawable != null) {
                    localDrawable.setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
                }
            }

            i = 0;
            try {
                if (theme.config.has("ghtc")) {
                    i = theme.config.getInt("ghtc");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (i != 0) {
                localTextView.setTextColor(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the layout's R.id.toolbar, if present, as the action bar with an up arrow and
     * paints it with the action color; returns null when the layout has no such view.
     */
    private static Toolbar setupToolbar(AppCompatActivity host, View view) {
        Toolbar mainToolbar = view.findViewById(R.id.toolbar);
        if (mainToolbar != null) {
            host.setSupportActionBar(mainToolbar);
            host.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (theme != null) {
                if (theme.mainActionColor != 0) {
                    mainToolbar.setBackgroundColor(theme.mainActionColor);
                }
            }
        }
        return mainToolbar;
    }

    @SuppressLint(value = "NewApi")
    public static View inflateThemed(AppCompatActivity activity, int layoutId)
    {
        View v = null;

        try {
            // load theme and configs
            if (skinPackage == null)
            {
                // A missing skpk8 becomes "", so skinPackage is non-null afterwards and this block
                // runs once per process.
                SharedPreferences locSharedPreferences = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                {
                    String skp = locSharedPreferences.getString("skpk8", null);
                    if(skp == null)
                    skinPackage = "";
                    else skinPackage = skp;
                }

                // load reaches loadTabBackground, which reads skinPackage, so the field must be
                // assigned first.
                theme = ThemeData.load(activity, skinPackage);
            }

            // With a null parent, the root view's own layout params are not applied.
            v = activity.getLayoutInflater().inflate(layoutId, null);

            if (skinPackage == null || skinPackage.length() == 0 || theme == null) {
                activity.setContentView(v);
                setupToolbar(activity, v);
                return v;
            }

            if (Build.VERSION.SDK_INT > 20) {
                // window background: the action color darkened by 15%
                if (v.getFitsSystemWindows()) {
                    if (theme == null) {
                        v.setBackgroundResource(R.drawable.background_total);
                    } else if (theme.mainActionColor != 0) {
                        // Moves each channel 15% toward n (0) with rounding, then forces opaque
                        // alpha; e.g. 0x3366cc gives r 51-8=43, g 102-15=87, b 204-31=173, so
                        // 0xff2b57ad.
                        int c = theme.mainActionColor & 0xffffff;
                        int r = c >> 16;
                        int g = (c >> 8) & 0xff;
                        int b = c & 0xff;
                        int n = 0;
                        r += Math.round(((n - r) * 0.15f));
                        g += Math.round(((n - g) * 0.15f));
                        b += Math.round(((n - b) * 0.15f));
                        v.setBackgroundColor((0xff000000 | r << 16 | g << 8 | b));
                    }
                }
            }
        } catch (Exception localException) {
            // Drops the skin for this process and clears skpk8 so the next preference read also
            // yields no skin; v is still null if inflation itself failed.
            skinPackage = "";
            theme = null;
            SharedPreferences locSharedPreferences = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE);
            SharedPreferences.Editor localEditor = locSharedPreferences.edit();
            localEditor.putString("skpk8", "");
            localEditor.apply();
            AppUtils.logError("ThemeInfo", localException);
        }

        // The layout is shown and its toolbar set up whether or not theming worked; a failed
        // inflation is retried once without theming, and an exception from that retry propagates.
        if(v != null) {
            activity.setContentView(v);
            setupToolbar(activity, v);
        }
        else {
            View view = activity.getLayoutInflater().inflate(layoutId, null);
            activity.setContentView(view);
            setupToolbar(activity, view);
            v = view;
        }

        return v;
    }

    /**
     * Returns the skin package's drawable named bkg_tab, or null when the package is not found or
     * has no such drawable; it uses the static skinPackage.
     */
    public static Drawable loadTabBackground(Context ctx) {
        Drawable localDrawable = null;
        try {
            Resources locResources = ctx.getPackageManager().getResourcesForApplication(skinPackage);
            int i = locResources.getIdentifier("bkg_tab", "drawable", skinPackage);
            if (i != 0) {
                localDrawable = locResources.getDrawable(i);
                return localDrawable;
            }
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        }
        return localDrawable;
    }

    public static Drawable resolveDrawable(Context ctx, int drawableId) {
        // Resource id 0 is never a valid resource, so it maps to null instead of a lookup.
        if (drawableId == 0) return null;
        return ctx.getResources().getDrawable(drawableId);
    }
}
