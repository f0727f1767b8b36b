/*
 * Builds an alert dialog whose content is a custom layout holding a four-column RecyclerView grid.
 * Title and icon go into the layout's own title view rather than the standard dialog title, and
 * the style helpers set image resources. Callers set the adapter and decorations and then call
 * show, which creates the dialog, makes the window background transparent and wires the layout's
 * cancel view.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ViewHelper;

import com.renlevik.plugin.moxi.R;

public final class RecyclerAlertDialog extends AlertDialog.Builder
{
    private Activity activity;

    private RecyclerView recyclerView;
    protected View contentView;
    /**
     * Starts true and nothing shown changes it, so show takes the cancel branch.
     */
    private boolean cancelOnTouchOutside = true;


    /**
     * contentView is assigned last; until then the setTitle and setIcon overrides fall back to the
     * builder's own title.
     */
    public RecyclerAlertDialog(Activity act)
    {
        super(act);
        activity = act;

        LayoutInflater layoutinflater = act.getLayoutInflater();
        View v = layoutinflater.inflate(R.layout.custom_alert_dialog_recycler_view, null, false);
        recyclerView = v.findViewById(R.id.list);
        // Four columns; with the span lookup below, each row holds four items.
        GridLayoutManager layoutmanager = new GridLayoutManager(activity, 4);
        layoutmanager.setSpanSizeLookup(new SpanSizeLookupC());
        recyclerView.setLayoutManager(layoutmanager);
        setView(v);
        contentView = v;
    }

    /**
     * Ignores paramInt and always uses the send_gift string, which is routed through the
     * CharSequence override below.
     */
    @Override
    public final AlertDialog.Builder setTitle(int paramInt)
    {
        return setTitle(activity.getString(R.string.send_gift));
    }

    /**
     * Returns this so calls chain with the builder methods; the layout must contain iv_icon.
     */
    public final RecyclerAlertDialog applyPointsStyle()
    {
        View iconImg = contentView.findViewById(R.id.iv_icon);
        iconImg.setBackgroundResource(R.drawable.img_points_big);
        return this;
    }

    public final RecyclerAlertDialog applyBannerStyle()
    {
        View bannerWrap = contentView.findViewById(R.id.iv_banner);
        bannerWrap.setBackgroundResource(R.drawable.alert_dialog_banner_bkg);
        contentView.findViewById(R.id.iv_banner_img).setBackgroundResource(R.drawable.alert_dialog_banner_img);
        return this;
    }

    /**
     * The layout's title view is made visible only here, so a dialog that never gets a title keeps
     * its original visibility.
     */
    @Override
    public final AlertDialog.Builder setTitle(CharSequence title)
    {
        View v = contentView;
        if (v != null)
        {
            TextView tv = v.findViewById(R.id.title);
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
            ViewHelper.applyTextColors(tv);
            return this;
        } else
        {
            super.setTitle(title);
            return this;
        }
    }

    /**
     * The icon is drawn at the start of the title text at its intrinsic size; the title view's
     * visibility is left to setTitle.
     */
    @Override
    public final AlertDialog.Builder setIcon(Drawable icon)
    {
        View v = contentView;
        if (v != null)
        {
            TextView tv = v.findViewById(R.id.title);
            tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return this;
        } else
        {
            super.setIcon(icon);
            return this;
        }
    }

    /**
     * Adds rather than replaces, so each call stacks another decoration.
     */
    public final void setItemDecoration(RecyclerView.ItemDecoration decoration)
    {
        recyclerView.addItemDecoration(decoration);
    }

    /** The grid's items: the gift adapter (aha's GiftAdapter, aloha's GiftSendListener). */
    public final void setAdapter(RecyclerView.Adapter<?> adapter)
    {
        recyclerView.setAdapter(adapter);
    }

    /**
     * If creating or showing fails, prints the stack trace and returns null, so callers must check
     * the result. The decor background becomes transparent after show, leaving the layout's own
     * background visible.
     */
    @Override
    public final AlertDialog show()
    {
        try
        {
            AlertDialog dialog = create();
            dialog.show();

            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

            if (cancelOnTouchOutside)
            {
                dialog.setCanceledOnTouchOutside(true);
                contentView.findViewById(R.id.cancel_view).setOnClickListener(new CancelClickListener(dialog));
            }
            else
            {
                dialog.setCanceledOnTouchOutside(false);
            }

            return dialog;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** Each gift takes one of the four columns. */
    static final class SpanSizeLookupC extends GridLayoutManager.SpanSizeLookup
    {
        @Override
        public int getSpanSize(int position)
        {
            return 1;
        }
    }

    /**
     * Calls cancel rather than dismiss, so the dialog's cancel listener runs just as it does for a
     * touch outside.
     */
    static final class CancelClickListener implements View.OnClickListener
    {
        final AlertDialog dialog;

        CancelClickListener(AlertDialog dialog)
        {
            this.dialog = dialog;
        }

        public final void onClick(View paramView)
        {
            dialog.cancel();
        }
    }
}
