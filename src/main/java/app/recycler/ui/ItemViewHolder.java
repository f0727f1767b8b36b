/*
 * Holds one row's view references; the constructor only stores the row view, so the public fields
 * stay null until the caller assigns them.
 */
package app.recycler.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }

    public TextView titleText;
    public TextView subtitleText;
    public TextView dateText;
    public ImageView icon;
    public View container;
}
