/*
 * Opens a chat with a buddy in another app by firing a VIEW intent on a custom chat URI built from
 * the buddy's handle. The scheme depends on whether the handle is all digits or starts with a
 * fixed prefix, and handles matching neither test do nothing. When no activity takes the intent, a
 * dialog with OK and Cancel buttons is shown instead. For the prefixed case, OK opens a store page
 * through ActionDialogClickListener kind 0.
 */
package app.call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.renlevik.plugin.moxi.R;

import live.aha.chat.NavClickListener;

import app.ui.DialogBuilder;
import app.model.Buddy;

import app.filters.AppUtils;
import app.filters.BackNavigator;

public final class ChatLinkOpener extends RelaxAnimHelper {
	
	public static final int DEFAULT_TYPE = 0;
	
	/**
	 * Both u and u.handle must be non-null, and the handle is appended unchanged to the URI path.
	 */
	public static void openChatLink(Activity a, Buddy u) {
		if (AppUtils.isNumeric(u.handle)) {
			try {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("aha://chat/"+u.handle));
				// A receiving intent filter must list every category added here to match.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				a.startActivity(intent);
				// The transition runs only when startActivity returns without throwing.
				BackNavigator.applyOpenTransition(a);
				
			} catch (android.content.ActivityNotFoundException e) {
				
				DialogBuilder builder = new DialogBuilder(a, 0);
				builder.setIcon(R.drawable.img_add_request_big);
				builder.setup();
				AlertDialog.Builder builder2 = builder.setTitle(R.string.title_select_action);
				builder2.setCancelable(true);
				builder2.setMessage(R.string.user_from_other_app_hint);
				// The dialog is shown before its buttons are bound, because each listener is given
				// the shown AlertDialog so it can dismiss it.
				AlertDialog dialog = builder2.show();
				builder.setPositiveButton(R.string.ok, new NavClickListener(a, dialog, 1));
				builder.setNegativeButton(R.string.cancel, new DismissClickListener(dialog, 1));
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (u.handle.startsWith("sayhi_")) {
			
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sayhi://chat/"+u.handle));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// This extra custom category must also be declared by the receiving filter.
				intent.addCategory("aha");
				// Started for a result with request code 756, which comes back to this activity's
				// onActivityResult.
				a.startActivityForResult(intent, 756);
				BackNavigator.applyOpenTransition(a);
			} catch (android.content.ActivityNotFoundException e) {
				DialogBuilder builder = new DialogBuilder(a, 0);
				builder.setIcon(R.drawable.img_add_request_big);
				builder.setup();
				AlertDialog.Builder builder2 = builder.setTitle(R.string.title_select_action);
				builder2.setCancelable(true);
				builder2.setMessage(R.string.user_from_other_app_hint);
				AlertDialog dialog = builder2.show();
				// Kind 0 makes OK open the store details page and then dismiss the dialog.
				builder.setPositiveButton(R.string.ok, new ActionDialogClickListener(a, dialog, 0));
				builder.setNegativeButton(R.string.cancel, new DismissClickListener2(dialog));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
