/*
 * A minimal RecyclerView view holder that only wraps the given item view.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder
{
    public ItemViewHolder(View paramView)
    {
        super(paramView);
    }
}
