package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renlevik.plugin.moxi.R;

/**
 * The app's alert dialog builder. After setup() the dialog body is the app's own layout
 * (custom_alert_dialog): a header icon, title, message, an item list and two buttons, which are
 * set after create(). Without setup() it is a plain AlertDialog.Builder. create() also shows the
 * dialog, as every caller sets the buttons on a dialog that is already up.
 */
public class DialogBuilder extends AlertDialog.Builder {
    /**
     * 1 gives the notice header colour, any other value the normal one; read only in setup().
     */
    private final int style;
    /**
     * Kept so an icon set before setup() still reaches the layout's header.
     */
    private int iconId;
    /**
     * Null until setup(). The button methods and setItems read it without a check, so they need
     * setup() first.
     */
    private View contentView;
    /**
     * Created by the first create(); later calls reuse it.
     */
    private AlertDialog dialog;

    public DialogBuilder(Context context) {
        this(context, 0);
    }

    public DialogBuilder(Context context, int style) {
        this(context, style, false);
    }

    /** With setup true the app's layout is used at once. */
    public DialogBuilder(Context context, int style, boolean setup) {
        super(context);
        this.style = style;
        if (setup) {
            setup();
        }
    }

    /** Puts the app's layout in as the dialog body, with the icon set so far as its header. */
    public DialogBuilder setup() {
        // No parent is given; setView attaches the view to the dialog.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null, false);
        v.findViewById(R.id.iv_icon).setBackgroundResource(style == 1 ? R.color.dialog_header_notice : R.color.dialog_header);
        setView(v);
        contentView = v;
        // contentView is set by now, so setIcon puts the icon in the layout's header rather than
        // on the builder.
        if (iconId != 0) {
            setIcon(iconId);
        }
        return this;
    }

    @Override
    public DialogBuilder setIcon(int iconId) {
        this.iconId = iconId;
        if (contentView == null) {
            super.setIcon(iconId);
        } else {
            ImageView iv = contentView.findViewById(R.id.iv_icon);
            iv.setImageResource(iconId);
            iv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public DialogBuilder setTitle(int titleId) {
        // Goes through the CharSequence form so that, after setup(), the text lands in the layout
        // and not in the builder's own title.
        return setTitle(getContext().getText(titleId));
    }

    @Override
    public DialogBuilder setTitle(CharSequence title) {
        if (contentView == null) {
            super.setTitle(title);
        } else {
            // Each part of the layout is made visible only when set, so only what the caller
            // filled in shows.
            showText(R.id.title, title);
        }
        return this;
    }

    @Override
    public DialogBuilder setMessage(int messageId) {
        return setMessage(getContext().getText(messageId));
    }

    @Override
    public DialogBuilder setMessage(CharSequence message) {
        if (contentView == null) {
            super.setMessage(message);
        } else {
            showText(R.id.message, message);
        }
        return this;
    }

    private void showText(int id, CharSequence text) {
        TextView tv = contentView.findViewById(id);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public AlertDialog create() {
        // Built once: a second create() shows the same dialog rather than a new one.
        if (dialog == null) {
            dialog = super.create();
        }
        // Shown here, before any button is wired; the buttons are set afterwards on the visible
        // view.
        dialog.show();
        return dialog;
    }

    /** The primary button of the layout; the listener gets the button view. */
    public void setPositiveButton(int textId, View.OnClickListener listener) {
        showButton(R.id.btn_positive, textId, listener);
    }

    /** The secondary button of the layout. */
    public void setNegativeButton(int textId, View.OnClickListener listener) {
        showButton(R.id.btn_negative, textId, listener);
    }

    /** The one action of a dialog, with its own text, in the primary button's place. */
    public void setNeutralButton(String text, View.OnClickListener listener) {
        // Shares the positive button's view, so with setPositiveButton as well only the last text
        // and listener call remain.
        Button b = contentView.findViewById(R.id.btn_positive);
        b.setText(text);
        b.setOnClickListener(listener);
        b.setVisibility(View.VISIBLE);
    }

    private void showButton(int id, int textId, View.OnClickListener listener) {
        Button b = contentView.findViewById(id);
        // textId is a string resource id.
        b.setText(textId);
        b.setOnClickListener(listener);
        b.setVisibility(View.VISIBLE);
    }

    /** A single-choice list with item checked marked; a tap reports the dialog and the index. */
    public void setItems(CharSequence[] items, final DialogInterface.OnClickListener listener, int checked) {
        ListView list = contentView.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(checked, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the dialog from create(), so setItems should come after create() or the
                // listener receives null.
                listener.onClick(dialog, position);
            }
        });
        list.setVisibility(View.VISIBLE);
    }
}
