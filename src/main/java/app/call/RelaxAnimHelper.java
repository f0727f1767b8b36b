package app.call;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;

import com.renlevik.plugin.moxi.R;

import common.customview.CircleProgressView;
import common.customview.LikeAnimView;

import java.util.Random;

import live.aha.customview.RelaxAnimView;

import app.filters.BackNavigator;

/**
 * Helpers for the logo, loading and like animations. The last-used style and palette are stored in
 * static fields, so the choice carries over between calls in the same process.
 */
public class RelaxAnimHelper extends BackNavigator {
	private static int clickCount;
	private static int lastLogoStyle = -1;
	private static int lastPaletteIndex = -1;
	
	public static final Random random = new Random(SystemClock.uptimeMillis());

	/** Returns a random palette of 4 colors, avoiding the palette returned last time. */
	public static int[] randomPalette() {
		int i = random.nextInt(3);
		if (i == lastPaletteIndex) {
			i = (i + 1) % 3;
		}
		lastPaletteIndex = i;
		switch (i) {
			case 0:
				return new int[] { -4330126, -6371744, -5318039, -10651850 };
			case 1:
				return new int[] { -9245268, -10434927, -9839969, -13207724 };
			default:
				return new int[] { -8726035, -10045754, -9385766, -12948361 };
		}
	}
	
	public static void showLikeAnim(Activity activity) {
	    View likeView = activity.findViewById(R.id.like_anim_view);
	    // The like view is inflated from its stub on first use and found directly after that.
	    if (likeView == null) {
            likeView = ((ViewStub)activity.findViewById(R.id.stub_like)).inflate();
        }
        likeView.setVisibility(View.VISIBLE);
        ((LikeAnimView) likeView).startLike();
	}

	/** Creates the RelaxAnimView animation for the given style. */
	private static RelaxAnimView.BaseAnimation createAnim(Context context, int style) {
		switch (style) {
			case 0:
				return new RelaxAnimView.LeafAnimation(context);
			case 1:
				return new RelaxAnimView.ManAnimation(context);
			case 2:
				return new RelaxAnimView.EyeAnimation(context);
			default:
				return new RelaxAnimView.SmokeAnimation(context);
		}
	}

	/**
	 * rootView may itself be the RelaxAnimView, in which case the progress bar is looked up in the
	 * activity. A negative style asks for a random choice.
	 */
	private static void applyLogoAnim(final Activity activity, View rootView, boolean show, int style, int p1,
									   int p2) {
		if(rootView == null) {
			return;
		}
		final RelaxAnimView logo;
		View progressBar;
		if(rootView instanceof RelaxAnimView) {
			logo = (RelaxAnimView) rootView;
			progressBar = activity.findViewById(R.id.progress_bar);
		} else {
			logo = (RelaxAnimView) rootView.findViewById(R.id.logo_anim_view);
			progressBar = rootView.findViewById(R.id.progress_bar);
		}
		if(logo == null) {
			return;
		}
		if (show) {
			// While the big icon is visible the logo animation stays hidden,
			// but the progress UI is still shown.
			View bigIcon = rootView.findViewById(R.id.iv_big_icon);
			if (bigIcon != null && bigIcon.getVisibility() == View.VISIBLE) {
				logo.setRelaxAnimation(null);
				logo.setVisibility(View.INVISIBLE);
			} else {
				if (style >= 0) {
					// Explicit style
					logo.setRelaxAnimation(createAnim(activity, style));
				} else {
					// Random style, different from the previous one
					int s = random.nextInt(4);
					if (s == lastLogoStyle) {
						s = (s + 1) % 4;
					}
					lastLogoStyle = s;
					logo.setRelaxAnimation(createAnim(activity, s));
				}
				logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickCount += 1;
						// Taps cycle Man, Eye, Smoke, then Leaf. The counter is static, so the
						// cycle continues across views.
						if (clickCount % 4 == 1) {
							logo.setRelaxAnimation(new RelaxAnimView.ManAnimation(activity));
						} else if (clickCount % 4 == 2) {
							logo.setRelaxAnimation(new RelaxAnimView.EyeAnimation(activity));
						} else if (clickCount % 4 == 3) {
							logo.setRelaxAnimation(new RelaxAnimView.SmokeAnimation(activity));
						} else {
							logo.setRelaxAnimation(new RelaxAnimView.LeafAnimation(activity));
						}
					}
				});
				logo.setVisibility(View.VISIBLE);
			}
			if(progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				if (progressBar instanceof CircleProgressView) {
					CircleProgressView pv = (CircleProgressView) progressBar;
					pv.setColors(p1, p2);
					pv.startSpinning();
				}
			}
		} else {
			logo.setRelaxAnimation(null);
			logo.setVisibility(View.INVISIBLE);
			if(progressBar != null) {
				progressBar.clearAnimation();
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/** Shows the logo animation with the first style and starts the circle progress with the given colors. */
	public static void showLogoAnim(Activity activity, View rootView, int p1, int p2) {
		applyLogoAnim(activity, rootView, true, 0, p1, p2);
	}

	/**
	 * Shows a random logo animation, different from the previous random one,
	 * and starts the circle progress with the given colors.
	 */
	public static void showLoadingAnim(Activity activity, View rootView, int p1, int p2) {
		applyLogoAnim(activity, rootView, true, -1, p1, p2);
	}

	/** Hides the logo animation and circle progress. */
	public static void hideLogoAnim(Activity activity, View rootView) {
		applyLogoAnim(activity, rootView, false, -1, 0, 0);
	}
}
