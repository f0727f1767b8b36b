/*
 * Button handler that moves the activity's vertical pager one page forward with a smooth scroll,
 * then dismisses the dialog. From page 3, for example, it asks for page 4.
 */
package live.alohanow;

import android.view.View;

final class NextPageClickListener implements View.OnClickListener {
    final androidx.appcompat.app.AlertDialog dialog;
    final MatchFlipActivity activity;

    NextPageClickListener(MatchFlipActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View unused) {
        this.activity.verticalPager.setCurrentItem(this.activity.verticalPager.getCurrentItem() + 1, true);
        this.dialog.dismiss();
    }
}
