/*
 * Dimmed, dialog-style screen where the user picks a preferred partner gender, an interest
 * country, whether they pay, and whether their camera is off. The camera and pay choices are
 * written to Option as soon as they change, and the gender only when the confirm button is
 * pressed. The country lives only in a static field. Choosing a non-empty country forces the pay
 * box on and stops it from being unchecked. Option.init must run in onCreate before the views are
 * bound, because binding reads the stored settings.
 */
package com.renlevik.plugin.moxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;


public class MoxiSettingsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "MoxiSettingsDialog";
	/**
	 * Static rather than stored in preferences, so the choice lasts for the process across new
	 * instances of this screen; null and "" both mean no country.
	 */
	private static String mInterestCountry = null;
	private TextView mHintPointsView;
	private CheckBox mIPay;
	private boolean mIsVIP;
	private RadioGroup mRadioGroup;


	/**
	 * Indexed by position in R.array.entries_country_list, so both must list countries in the same
	 * order; entry 0 is the empty "any" value.
	 */
	private final String[] COUNTRY_ID_LIST = { "", "JP", "HK", "TW", "SA",
			"US", "UK", "CN", "MY", "KW", "IN", "OM", "RU", "KR" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setDimAmount(0.7f);
		Option.init(this);

		setContentView(R.layout.z_dialog_moxi_settings);
		_bindView();
	}

	private void _bindView() {

		findViewById(android.R.id.button1).setOnClickListener(this);
		mHintPointsView = (TextView) findViewById(android.R.id.text1);
		mIsVIP = false;
		mIPay = (CheckBox) findViewById(R.id.cb_i_pay);
		mIPay.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With a country chosen, an uncheck is undone. setChecked(true) fires this
				// listener again with isChecked true, which takes the else branch and stores the
				// pay flag.
				if (!isChecked && mInterestCountry != null
						&& mInterestCountry.length() > 0) {
					mIPay.setChecked(true);
					Toast.makeText(MoxiSettingsActivity.this, R.string.error_can_not_uncheck,
							Toast.LENGTH_LONG).show();
					mHintPointsView.setText(R.string.hint_point_usage_i_pay);
				} else {
					Option.setIsIPay(isChecked);
					mHintPointsView
							.setText(isChecked ? R.string.hint_point_usage_i_pay
									: R.string.hint_point_usage_not_i_pay);
				}
			}

		});
		// Shows the stored choice and stores each change.
		CheckBox mCameraOff = (CheckBox) findViewById(R.id.cb_turn_camera_off);
		mCameraOff.setChecked(Option.isCameraTurnedOff());
		mCameraOff.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Option.setCameraTurnedOff(MoxiSettingsActivity.this, isChecked);
			}
		});


		mRadioGroup = (RadioGroup) findViewById(android.R.id.list);
		// 0: male, 1: female, otherwise: any
		switch (Option.getInterestGender()) {
		case 0:
			mRadioGroup.check(android.R.id.icon);
			break;
		case 1:
			mRadioGroup.check(android.R.id.icon1);
			break;
		default:
			mRadioGroup.check(android.R.id.icon2);
		}
		Button btCountry = (Button) findViewById(R.id.bt_choose_country);
		btCountry.setText(_getCountryText(mInterestCountry));
		btCountry.setOnClickListener(this);

		// Reapplies the forced pay state on each creation, since mInterestCountry may still hold a
		// country from an earlier instance.
		if (mInterestCountry != null && mInterestCountry.length() > 0
				&& mIPay.isEnabled()) {
			mIPay.setChecked(true);
			mHintPointsView.setText(R.string.hint_point_usage_i_pay);
			Option.setIsIPay(true);
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			int gender;
			// Any other checked id, including no selection, saves 2, which is also what
			// getInterestGender returns when nothing is stored.
			switch (mRadioGroup.getCheckedRadioButtonId()) {
			case android.R.id.icon:
				gender = 0;
				break;
			case android.R.id.icon1:
				gender = 1;
				break;
			default:
				gender = 2;
			}

			Option.setInterestGender(gender);
			// Only the gender is saved here; the other choices were already applied as they
			// changed.
			finish();
			break;
		case R.id.bt_choose_country:
			showDialog(_DIALOG_COUNTRY_LIST);
			break;
		}
	}

	private static final int _DIALOG_COUNTRY_LIST = 1;

	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case _DIALOG_COUNTRY_LIST:
			// The activity's managed-dialog mechanism builds this once per id and reuses it on
			// later showDialog calls.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.select_country)
					.setItems(R.array.entries_country_list,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int position) {
									// For example, position 5 yields "US", and the button shows
									// entry 5 of the same resource array.
									String country = COUNTRY_ID_LIST[position];
									Log.i(TAG, "here position:" + position
											+ " country:" + country);
									mInterestCountry = country;
									final String[] arrayList = getResources()
											.getStringArray(
													R.array.entries_country_list);
									final Button bt = (Button) findViewById(R.id.bt_choose_country);
									bt.setText(arrayList[position]);
									if (mInterestCountry != null
											&& mInterestCountry.length() > 0
											&& mIPay.isEnabled()) {
										mIPay.setChecked(true);
										mHintPointsView
												.setText(R.string.hint_point_usage_i_pay);
										Option.setIsIPay(true);
									}
								}
							}).create();
			break;
		}
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		// Delegates so that both creation callbacks build the same dialog.
		return onCreateDialog(id, null);
	}

	/**
	 * Maps a country code back to its label by finding its index in COUNTRY_ID_LIST; null, empty
	 * or unknown codes fall back to entry 0.
	 */
	private String _getCountryText(String countryId) {
		if (countryId == null || countryId.length() == 0) {
			return getResources().getStringArray(R.array.entries_country_list)[0];
		}

		int len = COUNTRY_ID_LIST.length;
		for (int i = 0; i < len; ++i) {
			if (COUNTRY_ID_LIST[i].equals(countryId)) {
				return getResources().getStringArray(
						R.array.entries_country_list)[i];
			}
		}

		return getResources().getStringArray(R.array.entries_country_list)[0];
	}
}
