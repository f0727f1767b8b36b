/*
 * Builds the rating dialog from a custom layout. The username, rating and edit flag are read back
 * from the fragment arguments. Star changes update a label through RatingTextListener. Submit
 * hands the fields to RateSubmitListener, which reports success through the fragment's listener
 * field.
 */
package app.rating;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renlevik.plugin.moxi.R;

import app.recycler.ui.UpdateListener;

public class RateDialogFragment extends DialogFragment {

    /**
     * Set directly by newInstance and not stored in the arguments Bundle; RateSubmitListener calls
     * it after a successful submit.
     */
    UpdateListener listener;

    /**
     * newInstance always stores edit as false and an empty icon, so dialogs it creates hide the
     * cancel button and leave title and description empty.
     */
    public static RateDialogFragment newInstance(String usr, int rate, UpdateListener listener) {

        RateDialogFragment fragment = new RateDialogFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putString("icon", "");
        args.putString("usr", usr);
        args.putInt("rate", rate);
        args.putBoolean("edit", false);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireActivity();
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
        final Bundle args = getArguments();
        final boolean edit = args.getBoolean("edit");
        String sIcon = args.getString("icon");
        final String usr = args.getString("usr");
        final int rate = args.getInt("rate");

        ImageView iv_head_icon = layout.findViewById(R.id.iv_head_icon);
        TextView tv_title = layout.findViewById(R.id.tv_head_title);
        tv_title.setText(usr);

        RatingBar ratingBar = layout.findViewById(R.id.ratingbar);
        ratingBar.setRating(rate);

        TextView ratingText = layout.findViewById(R.id.tv_rate_text);
        String[] ratingLabels = getResources().getStringArray(R.array.rate_title);
        // rate must be at least 1 and no more than the label count; for example, rate 3 selects
        // ratingLabels[2], and rate 0 would throw an index exception.
        ratingText.setText(ratingLabels[rate - 1]);
        ratingBar.setOnRatingBarChangeListener(new RatingTextListener(ratingText, ratingLabels));

        Button btnSubmit = layout.findViewById(R.id.btn_commit);
        Button btnCancel = layout.findViewById(R.id.btn_delete);
        EditText etTitle = layout.findViewById(R.id.et_rate_title);
        EditText etDesc = layout.findViewById(R.id.et_rate_desc);
        // Only the edit path reads title and desc from the arguments and wires the cancel button;
        // otherwise the button is removed from layout with GONE.
        if (edit) {
            String title = args.getString("title");
            String desc = args.getString("desc");
            etTitle.setText(title);
            etDesc.setText(desc);
            btnCancel.setOnClickListener(new CancelClickListener(this));
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        btnSubmit.setOnClickListener(new RateSubmitListener(this, etTitle, etDesc, ratingBar));

        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        b.setView(layout);
        Dialog dialog = b.create();
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

}
