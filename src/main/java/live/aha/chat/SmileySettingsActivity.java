/*
 * Editing screen for an ordered list of package-name strings that arrives in the "chrl.dt" extra
 * as a JSON array and is handed back through that same extra. The adapter reverses the list for
 * display, so the last array entry is the top row. saveSmileyOrder reverses it again and returns
 * it with RESULT_OK when the user leaves by Up or Back. Rows are removed by swiping or by the
 * remove button, or reordered by dragging in sort mode; SwipeCallback applies those gestures to
 * SmileyAdapter.
 */
package live.aha.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import app.ui.StateTintDrawable;
import app.core.BitmapCache;
import app.core.IconLoadTask;
import states.AnimStates;
import app.recycler.ui.SplitterDecoration;

public class SmileySettingsActivity extends AppCompatActivity {
    /**
     * Created in onCreate from the intent's JSON; saveSmileyOrder reads the edited list back from
     * it.
     */
    private SmileyAdapter adapter;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.smiley_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = findViewById(R.id.smiley_list);
        recyclerView.addItemDecoration(new SplitterDecoration(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        try {
            String stringExtra = getIntent().getStringExtra("chrl.dt");
            // A missing or empty extra yields an empty list; malformed JSON throws, is printed,
            // and no adapter is attached.
            JSONArray jSONArray = (stringExtra == null || stringExtra.length() == 0) ? new JSONArray() : new JSONArray(stringExtra);
            recyclerView.setAdapter(adapter = new SmileyAdapter(this, recyclerView, jSONArray));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.smiley_settings, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The sort item flips the adapter between remove mode and drag mode, then takes its new
        // title from getSortTitle: OK while dragging is on, the sort label otherwise.
        if (menuItem.getItemId() == R.id.smiley_sort) {
            adapter.toggleSortMode();
            menuItem.setTitle(adapter.getSortTitle());
            return true;
        } else if (menuItem.getItemId() == android.R.id.home) {
            saveSmileyOrder();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onBackPressed() {
        saveSmileyOrder();
        super.onBackPressed();
    }

    /**
     * getItems returns the adapter's own list, so this reverse also flips the adapter in place.
     * Example: the extra ["a","b","c"] shows rows c, b, a; with no edits this writes ["a","b","c"]
     * back, and swiping away row b gives ["a","c"].
     */
    private void saveSmileyOrder() {
        List<String> items = adapter.getItems();
        JSONArray jSONArray = new JSONArray();
        Collections.reverse(items);
        for (int i = 0; i < items.size(); i++) {
            jSONArray.put(items.get(i));
        }
        Intent intent = new Intent();
        intent.putExtra("chrl.dt", jSONArray.toString());
        setResult(RESULT_OK, intent);
    }

    /**
     * Empty marker type; SwipeCallback casts its listener to SmileyAdapter, so any other
     * implementation fails with ClassCastException.
     */
    public interface ItemTouchCallbacks {
    }

    /**
     * Row hooks for drag feedback; clearView calls onItemClear when a drag or swipe ends.
     */
    public interface ItemTouchViewHolder {
        void onItemClear();

        void onItemSelected();
    }

    /**
     * Maps ItemTouchHelper gestures onto SmileyAdapter and draws the swipe fade and the drag lift
     * itself, undoing both in clearView.
     */
    public static final class SwipeCallback extends ItemTouchHelper.Callback {
        private final ItemTouchCallbacks listener;

        public SwipeCallback(ItemTouchCallbacks itemTouchCallbacks) {
            this.listener = itemTouchCallbacks;
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows can be dragged up or down and swiped toward either horizontal edge; START and
            // END follow the layout direction.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // SmileyAdapter has a single view type, so this check never blocks a move here.
            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            ((SmileyAdapter) this.listener).moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            ((SmileyAdapter) this.listener).removeItem(viewHolder.getAdapterPosition());
        }

        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Undoes what onChildDraw changed: restores the elevation saved in the tag, then
            // resets translation and alpha so a recycled view starts clean.
            View currentView = viewHolder.itemView;
            Object tag = currentView.getTag(R.id.item_touch_helper_previous_elevation);
            if (tag instanceof Float) {
                ViewCompat.setElevation(currentView, (Float) tag);
            }
            // Clearing the tag lets the next drag record a fresh elevation, because onChildDraw
            // lifts a row only while this tag is null.
            currentView.setTag(R.id.item_touch_helper_previous_elevation, null);
            currentView.setTranslationX(0.0F);
            currentView.setTranslationY(0.0F);
            viewHolder.itemView.setAlpha(1.0F);
            if (viewHolder instanceof ItemTouchViewHolder) {
                ((ItemTouchViewHolder) viewHolder).onItemClear();
            }
        }

        @Override
        public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                             float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == 1) {
                // Swiping: fade the item out as it moves sideways
                float alpha = 1.0F - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                // Alpha falls linearly with distance: on a 400 px row, a dX of -100 gives 0.75,
                // and a full-width swipe gives 0.
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                View itemView = viewHolder.itemView;

                // The lift happens once per drag, because the tag is set on the first frame and
                // stays until clearView removes it.
                if (isCurrentlyActive && itemView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                    // Lift the dragged item above all other children, remembering its old elevation
                    Float previousElevation = ViewCompat.getElevation(itemView);
                    float normalizedElevation = 0.0F;
                    for (int j = 0, childCount = recyclerView.getChildCount(); j < childCount; ++j) {
                        View child = recyclerView.getChildAt(j);
                        if (child != itemView) {
                            float elevation = ViewCompat.getElevation(child);
                            if (elevation > normalizedElevation) {
                                normalizedElevation = elevation;
                            }
                        }
                    }
                    // Example: siblings at elevation 2 and 4 give the dragged row 5; with no
                    // raised siblings it gets 1.
                    ViewCompat.setElevation(itemView, normalizedElevation + 1.0F);
                    itemView.setTag(R.id.item_touch_helper_previous_elevation, previousElevation);
                }
                // During a drag the row follows the finger on both axes on every frame.
                itemView.setTranslationX(dX);
                itemView.setTranslationY(dY);
            }
        }
    }

    /**
     * Holds the strings in display order and backs both the list and the gesture callback.
     * Attaching the ItemTouchHelper in the constructor ties each adapter to the RecyclerView it
     * was built with.
     */
    static final class SmileyAdapter extends RecyclerView.Adapter implements ItemTouchCallbacks, View.OnClickListener {
        final ArrayList<String> items;
        private final Activity activity;
        private final LayoutInflater inflater;
        final ItemTouchHelper touchHelper;
        /**
         * Starts at 2, the mode that shows each row's remove button; 1 is the mode that shows the
         * drag handle. toggleSortMode switches between the two.
         */
        private int sortMode = 2;

        public SmileyAdapter(Activity activity, RecyclerView recyclerView, JSONArray jSONArray) {
            this.activity = activity;
            items = new ArrayList<>();
            // If a getString call fails partway, the entries read so far are kept but are not
            // reversed.
            try {
                int len = jSONArray.length();
                for (int i = 0; i < len; i++) {
                    items.add(jSONArray.getString(i));
                }
                Collections.reverse(items);
            } catch (Exception e) {
                // no-op
            }
            this.inflater = LayoutInflater.from(activity);
            SwipeCallback swipeCallback = new SwipeCallback(this);
            touchHelper = new ItemTouchHelper(swipeCallback);
            touchHelper.attachToRecyclerView(recyclerView);
        }

        @Override
        public final void onClick(View view) {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View inflate = inflater.inflate(R.layout.smiley_settings_item, viewGroup, false);
            inflate.setOnClickListener(this);
            SmileyViewHolder smileyViewHolder = new SmileyViewHolder(inflate);
            smileyViewHolder.handle.setOnTouchListener(new SmileyTouchListener(this, smileyViewHolder));
            smileyViewHolder.button.setOnClickListener(new SmileyRemoveClickListener(this, smileyViewHolder));
            return smileyViewHolder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            SmileyViewHolder smileyViewHolder = (SmileyViewHolder) viewHolder;
            // When AnimStates.matches accepts sortMode against 2, the row hides the handle and
            // shows the remove button; against 1, the reverse.
            if (AnimStates.matches(this.sortMode, 2)) {
                smileyViewHolder.handle.setVisibility(View.GONE);
                smileyViewHolder.button.setVisibility(View.VISIBLE);
            } else if (AnimStates.matches(this.sortMode, 1)) {
                smileyViewHolder.handle.setVisibility(View.VISIBLE);
                smileyViewHolder.button.setVisibility(View.GONE);
            }
            String item = this.items.get(index);
            Activity activity = this.activity;
            ImageView imageView = smileyViewHolder.icon;
            // An icon comes first from BitmapCache by item, then from a file in the app's private
            // storage, and only then from a background fetch.
            Bitmap cachedBitmap = BitmapCache.bitmapCache.get(item);
            if (cachedBitmap == null) {
                // 46 is the '.' character, so the file is named after the last dotted segment:
                // item "a.b.c" reads "pluginroid_c", and an item with no dot is used unchanged.
                int lastDotIndex = item.lastIndexOf(46);
                String fileName = lastDotIndex != -1 ? "pluginroid_" + item.substring(lastDotIndex + 1) : item;
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = activity.openFileInput(fileName);
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fileInputStream));
                    if (bitmap != null) {
                        // Caching under the item string lets later binds of the same row skip the
                        // file read.
                        BitmapCache.put(item, bitmap);
                        imageView.setBackgroundDrawable(new StateTintDrawable(new BitmapDrawable(activity.getResources(),
                                bitmap)));
                    }
                } catch (FileNotFoundException notFound) {
                    // No local icon yet: clear it and fetch it in the background
                    imageView.setBackgroundDrawable(null);
                    // No fetch is queued for an empty name, while offline, or when that file name
                    // is already in the shared pendingUrls set.
                    if (fileName != null && fileName.length() != 0 &&
                            app.filters.AppUtils.isNetworkConnected(activity) && !app.common.AppUtils.pendingUrls.contains(fileName)) {
                        app.common.AppUtils.executor.execute(new IconLoadTask(fileName, activity, item, imageView));
                    }
                } finally {
                    // The stream is closed in finally whether or not decoding succeeded, and close
                    // errors are ignored.
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                imageView.setBackgroundDrawable(new StateTintDrawable(new BitmapDrawable(activity.getResources(),
                        cachedBitmap)));
            }
            try {
                // The item is looked up as an installed package name; if the lookup fails, the
                // exception is printed and the label keeps its previous text.
                ApplicationInfo applicationInfo = this.activity.getPackageManager().getApplicationInfo(item, PackageManager.GET_META_DATA);
                CharSequence applicationName = this.activity.getPackageManager().getApplicationLabel(applicationInfo);
                smileyViewHolder.label.setText(applicationName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public final void removeItem(int index) {
            items.remove(index);
            notifyItemRemoved(index);
        }

        public final void moveItem(int fromPosition, int toPosition) {
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Returns the live list rather than a copy, so a caller that changes it also changes what
         * the adapter shows.
         */
        public final List<String> getItems() {
            return items;
        }

        /**
         * Returns a string resource: R.string.sort in mode 2 and for any other mode,
         * android.R.string.ok in mode 1, the drag mode it ends.
         */
        public final int getSortTitle() {
            if (AnimStates.matches(sortMode, 2)) {
                return R.string.sort;
            } else {
                return AnimStates.matches(sortMode, 1) ? android.R.string.ok : R.string.sort;
            }
        }

        public final void toggleSortMode() {
            if (AnimStates.matches(sortMode, 2)) {
                sortMode = 1;
            } else if (AnimStates.matches(sortMode, 1)) {
                sortMode = 2;
            }
            // A full rebind is needed because every visible row must switch between handle and
            // button.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the four row views once per inflated row, so binding does no findViewById calls.
     */
    static final class SmileyViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final Button button;
        public final ImageView handle;
        public final ImageView icon;
        public final TextView label;

        public SmileyViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.smiley_item_iv);
            this.label = view.findViewById(R.id.smiley_item_text);
            this.button = view.findViewById(R.id.smiley_item_btn);
            this.handle = view.findViewById(R.id.smiley_item_handle);
        }

        @Override
        public final void onItemSelected() {
            // Light gray marks a selected row; onItemClear restores a transparent background.
            this.itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public final void onItemClear() {
            this.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
