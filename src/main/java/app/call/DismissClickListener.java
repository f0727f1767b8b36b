/*
 * Dismisses the AlertDialog it was built with on click. Every value of kind takes the same action.
 */
package app.call;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View v) {
      switch (kind) {
         case 0:
            dialog.dismiss();
            break;
         default:
            dialog.dismiss();
            break;
      }
   }

   public DismissClickListener(androidx.appcompat.app.AlertDialog dialog, int kind) {
      this.kind = kind;
      this.dialog = dialog;
   }

   public final int kind;
   public final androidx.appcompat.app.AlertDialog dialog;
}
