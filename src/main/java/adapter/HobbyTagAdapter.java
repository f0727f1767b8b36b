/*
 * Shows a list of text labels in a RecyclerView, one item_hobby_tag view per label, whose root is
 * cast to a TextView and given the label's text. The constructor copies the given array into its
 * own list, so clear() empties only that copy and then asks the list to redraw; the caller's array
 * is left as it was.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One tag chip per hobby label on a profile screen.
 */
public final class HobbyTagAdapter extends RecyclerView.Adapter<HobbyTagAdapter.TagHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<String> labels;

    public HobbyTagAdapter(Activity activity, String[] labels) {
        this.inflater = activity.getLayoutInflater();
        // Copied into a growable list because the list returned by Arrays.asList is fixed-size,
        // and clear() on it would throw UnsupportedOperationException.
        this.labels = new ArrayList<>(Arrays.asList(labels));
    }

    public final void clear() {
        labels.clear();
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return labels.size();
    }

    @Override
    public final TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(inflater.inflate(R.layout.item_hobby_tag, parent, false));
    }

    @Override
    public final void onBindViewHolder(TagHolder holder, int position) {
        holder.label.setText(labels.get(position));
    }

    static final class TagHolder extends RecyclerView.ViewHolder {
        final TextView label;

        TagHolder(View itemView) {
            super(itemView);
            // The root of the inflated layout must itself be a TextView, or this cast throws
            // ClassCastException.
            label = (TextView) itemView;
        }
    }
}
