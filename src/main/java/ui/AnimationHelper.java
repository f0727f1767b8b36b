/*
 * Static helpers for a match screen: picking a color palette, showing the like animation, starting
 * or stopping the animated logo, and opening a chat with a buddy through a deep link. The palette
 * and logo choices share one Random, and each remembers its previous pick in a static field so two
 * picks in a row never repeat. showLogo and hideLogo both go through updateLogoAnim. Taps on the
 * logo are counted in clickCount, which RelaxAnimClickListener uses to cycle styles. When no app
 * handles a chat link, a dialog is shown instead.
 */
package ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;

import com.renlevik.plugin.moxi.R;

import app.buddy.Buddy;
import common.customview.LikeAnimView;
import live.alohanow.customview.RelaxAnimView;
import app.main.ActionClickListener;
import app.call.DialogActionListener;
import app.ui.DialogBuilder;
import app.filters.AppUtils;
import app.filters.BackNavigator;

import java.util.Random;

public final class AnimationHelper extends BackNavigator {

    /**
     * Seeded from the time since boot and shared by nextPalette and updateLogoAnim.
     */
    public static final Random random = new Random(SystemClock.uptimeMillis());
    /**
     * Total logo taps, incremented by RelaxAnimClickListener and taken modulo 3 to pick the next
     * style. It is never reset here.
     */
    static int clickCount = 0;
    /**
     * Index of the last logo style chosen by updateLogoAnim, -1 until the first pick, so the first
     * draw is never adjusted.
     */
    private static int last = -1;
    /**
     * Index of the last palette returned by nextPalette, -1 until the first call.
     */
    private static int lastColors = -1;

    /**
     * Returns one of three fixed four-entry int arrays. A new array is built on each call, so a
     * caller that changes it does not affect later calls.
     */
    public static int[] nextPalette() {
        int last = lastColors;
        int rand = random.nextInt(3);
        // A repeat of the previous index is bumped to the next index modulo 3; for example, last 2
        // and a draw of 2 gives 0. The pick is therefore not uniform: the index after the previous
        // one comes up twice as often as the remaining one.
        if (rand == last) {
            rand = (rand+1)%3;
        }
        lastColors = rand;
        int[] palette;
        switch (rand) {
            case 0:
                palette = new int[] {
                        -4330126,
                        -6371744,
                        -5318039,
                        -10651850
                };
                break;
            case 1:
                palette = new int[] {
                        -9245268,
                        -10434927,
                        -9839969,
                        -13207724,
                };
                break;
            default:
                palette = new int[] {
                        -8726035,
                        -10045754,
                        -9385766,
                        -12948361,
                };
                break;
        }
        return palette;
    }

    /**
     * Maps 0 and 1 to the first two styles and every other value to StyleThreeAnim. The only
     * caller passes 0 to 2.
     */
    private static RelaxAnimView.AnimStyle createAnimView(Context context, int next) {
        RelaxAnimView.AnimStyle animStyle;
        switch (next) {
            case 0: {
                animStyle = new RelaxAnimView.StyleOneAnim(context);
                break;
            }
            case 1: {
                animStyle = new RelaxAnimView.StyleTwoAnim(context);
                break;
            }
            default: {
                animStyle = new RelaxAnimView.StyleThreeAnim(context);
                break;
            }
        }
        return animStyle;
    }

    /**
     * On the first call the like view is not found, so its stub is inflated. The result is then
     * made visible, cast to LikeAnimView and started.
     */
    public static void showLikeAnim(Activity activity) {
        View likeAnim = activity.findViewById(R.id.like_anim_view);
        if (likeAnim == null) {
            ViewStub stubLike = (ViewStub) activity.findViewById(R.id.stub_like);
            likeAnim = stubLike.inflate();
        }
        likeAnim.setVisibility(View.VISIBLE);
        ((LikeAnimView)likeAnim).startLike();
    }

    /**
     * showLogo may be the RelaxAnimView itself or a container holding one under logo_anim_view. If
     * neither yields a view, the call does nothing.
     */
    private static void updateLogoAnim(Activity activity, View showLogo, boolean show) {
        if (showLogo == null) {
            return;
        }
        RelaxAnimView whiteAnimView;
        if (showLogo instanceof RelaxAnimView) {
            whiteAnimView = (RelaxAnimView) showLogo;
        } else {
            whiteAnimView = (RelaxAnimView) showLogo.findViewById(R.id.logo_anim_view);
        }
        if (whiteAnimView == null) {
            return;
        }
        if (show) {
            int next;
            View iv_big_icon = showLogo.findViewById(R.id.iv_big_icon);
            // While the big icon in the same container is visible, the animation is cleared and
            // hidden rather than started.
            if (iv_big_icon != null && iv_big_icon.getVisibility() == View.VISIBLE) {
                whiteAnimView.setAnimState(null);
                whiteAnimView.setVisibility(View.INVISIBLE);

            } else {
                // Applies the same no-repeat rule as nextPalette, with its own last index. For
                // example, last 1 and a draw of 1 gives style 2.
                int oldLast = last;
                next = random.nextInt(3);
                if (next == oldLast) {
                    next = (next+1)%3;
                }
                last = next;

                // Each show attaches a new style object and a new click listener. The listener
                // then replaces the style on taps using the shared click count.
                whiteAnimView.setAnimState(createAnimView(activity, next));
                whiteAnimView.setOnClickListener(
                        new RelaxAnimClickListener(whiteAnimView, activity));
                whiteAnimView.setVisibility(View.VISIBLE);
            }
        } else {
            // Clearing the state with null and hiding the view is the stop path for hideLogo and
            // for the big-icon case.
            whiteAnimView.setAnimState(null);
            whiteAnimView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Chooses the link by buddy id. Numeric ids open an aloha chat link for a result with request
     * code 756, ids starting with sayhi_ open a sayhi link without a result, and any other id does
     * nothing.
     */
    public static void openChat(final Activity activity,
                                Buddy buddy) {
        if (AppUtils.isNumeric(buddy.buddyId)) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("aloha://chat/" + buddy.buddyId));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                activity.startActivityForResult(i, 756);
                // The transition runs only after the start call returns, so it is skipped when no
                // activity handles the link.
                BackNavigator.applyOpenTransition(activity);
            } catch (ActivityNotFoundException e) {
                // No handler was found for the link, so a cancelable dialog is shown instead. Its
                // OK button opens the store listing and its Cancel button dismisses the dialog.
                DialogBuilder builder = new DialogBuilder(activity, 0);
                builder.setIcon(R.drawable.img_add_request_big);
                builder.setup();
                androidx.appcompat.app.AlertDialog.Builder titleBuilder =
                        builder.setTitle(R.string.title_select_action);
                titleBuilder.setCancelable(true);
                titleBuilder.setMessage(R.string.user_from_other_app_hint);
                // The dialog is shown first so the shown instance can be handed to both button
                // listeners, which dismiss it.
                final androidx.appcompat.app.AlertDialog mainDialog = titleBuilder.show();
                builder.setPositiveButton(R.string.ok, new MarketClickListener(activity,
                        mainDialog));
                builder.setNegativeButton(R.string.cancel, new DismissClickListener(
                        mainDialog));
            } catch (Exception e) {
                // Any other failure is only printed and no dialog appears.
                e.printStackTrace();
            }
        } else if (buddy.buddyId.startsWith("sayhi_")) {
            try {
                Intent i = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("sayhi://chat/" + buddy.buddyId));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // A matching activity must declare this extra category as well as browsable and
                // default, because every category on an intent has to be matched.
                i.addCategory("aloha");
                activity.startActivity(i);
                BackNavigator.applyOpenTransition(activity);
            } catch (ActivityNotFoundException e) {
                // Same fallback dialog as the numeric case, but its buttons use
                // DialogActionListener with 2 and ActionClickListener with 1.
                DialogBuilder builder = new DialogBuilder(activity, 0);
                builder.setIcon(R.drawable.img_add_request_big);
                builder.setup();
                androidx.appcompat.app.AlertDialog.Builder titleBuilder =
                        builder.setTitle(R.string.title_select_action);
                titleBuilder.setCancelable(true);
                titleBuilder.setMessage(R.string.user_from_other_app_hint);
                final androidx.appcompat.app.AlertDialog mainDialog = titleBuilder.show();
                builder.setPositiveButton(R.string.ok, new DialogActionListener(activity,
                        mainDialog, 2));
                builder.setNegativeButton(R.string.cancel, new ActionClickListener(
                        mainDialog, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showLogo(Activity activity, View showLogo, int likeCount, int superCount) {
        updateLogoAnim(activity, showLogo, true);
    }

    public static void hideLogo(Activity activity, View hideLogo) {
        updateLogoAnim(activity, hideLogo, false);
    }
}
