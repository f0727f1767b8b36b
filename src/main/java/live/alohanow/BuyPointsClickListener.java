/*
 * Click handler for a dialog button. It calls AppUtils.openBuyPoints for the given
 * MatchFlipActivity, then dismisses the dialog it was built with.
 */
package live.alohanow;

import android.view.View;

final class BuyPointsClickListener implements View.OnClickListener {
    final androidx.appcompat.app.AlertDialog dialog;
    final MatchFlipActivity activity;

    BuyPointsClickListener(MatchFlipActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View unused) {
        app.common.AppUtils.openBuyPoints(this.activity);
        this.dialog.dismiss();
    }
}
