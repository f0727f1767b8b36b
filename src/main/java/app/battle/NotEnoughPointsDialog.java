/*
 * Cancelable dialog that tells the user they lack points and offers a path to buy them; both
 * buttons close it and finish the activity that opened it. Labels set in the constructor are
 * replaced in onStart(), so the buttons show OK and cancel and the second text line is empty.
 */
package app.battle;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlevik.plugin.moxi.R;

import java.util.HashMap;

import app.common.AppUtils;
import app.theme.ViewHelper;

public final class NotEnoughPointsDialog extends Dialog implements
		View.OnClickListener {
	
	private final Activity activity;
	
	public NotEnoughPointsDialog(Activity activity) {
		super(activity, R.style.dialog);
		app.filters.AppUtils.setupDialogWindow(this);
		this.activity = activity;
		HashMap<String, Drawable> drawables = ViewHelper.drawableMap;
		setContentView(R.layout.dialog_not_enough_points);

		Button btnOk = (Button) this
				.findViewById(android.R.id.button1);
		btnOk.setText(activity.getString(R.string.user_points));
		btnOk.setOnClickListener(this);
		Button btnBack = (Button) this.findViewById(android.R.id.button2);
		btnBack.setText(activity.getString(R.string.become_vip));
		btnBack.setOnClickListener(this);
		
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		// A back press or a tap outside goes to a CancelDispatcher with code 1 rather than to
		// onClick.
		this.setOnCancelListener(new CancelDispatcher(this, 1));
		
	}	

	public static void finishActivity(NotEnoughPointsDialog dialog) {
		dialog.activity.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			// The buy-points screen is opened before the host finishes, so it is started while
			// that activity is still alive.
			AppUtils.openBuyPoints(this.activity);
			// A failed dismiss is swallowed so the host activity is still finished.
			try {
				this.dismiss();
			} catch (Exception ignored) {
			}
			finishActivity(this);
			break;
		case android.R.id.button2:
			try {
				this.dismiss();
			} catch (Exception ignored) {
			}
			finishActivity(this);	
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView text1 = (TextView) this.findViewById(android.R.id.text1);
		TextView text2 = (TextView) this.findViewById(android.R.id.text2);

		// onStart() runs each time the dialog is shown, so these texts replace the constructor's
		// labels every time.
		text1.setText(this.activity.getString(R.string.fever_ask_to_add_points));

		text2.setText("");
		final Button btnOk = (Button) this.findViewById(android.R.id.button1);
		final Button btnBack = (Button) this.findViewById(android.R.id.button2);
		btnOk.setText(this.getContext().getString(android.R.string.ok));
		
		btnBack.setText(this.getContext().getString(R.string.cancel));
	}	
	

}
