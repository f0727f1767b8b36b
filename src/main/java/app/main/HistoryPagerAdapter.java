/*
 * Backs a three-page history pager: each page is a HistoryFragment whose position is also its
 * history type, which picks the content URI its loader queries, the delete helper and the profile
 * screen a tap opens. Fragments that leave the pager are kept by position and handed back when
 * that page returns. Each fragment shows its cursor in a three-column grid through HistoryAdapter,
 * which also runs a selection mode that a long press enters, taps toggle, and deleting or exiting
 * ends, reporting each mode change to the host MoxiMainActivity.
 */
package app.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.MoxiMainActivity;
import com.renlevik.plugin.moxi.R;

import java.util.HashSet;

import app.battle.BuddySync;
import app.call.BuddyStore;
import app.data.MatchHistoryNotesContract;
import app.filters.AppUtils;
import app.db.MatchHistoryContract;
import app.model.Buddy;
import app.recycler.ui.UpdateListener;
import live.alohanow.BuddyDataHelper;
import provider.HistoryContract;

public final class HistoryPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Fragments currently handed out by getItem, keyed by position; destroyItem moves them to
	 * savedFragments.
	 */
	private final SparseArray<Fragment> activeFragments = new SparseArray<Fragment>(4);
	/**
	 * Fragments removed from the pager, kept by position so getItem can return the same instance
	 * instead of building a new one.
	 */
	private final SparseArray<Fragment> savedFragments = new SparseArray<Fragment>(4);

	public HistoryPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public final int getCount() {
		// Fixed pages 0, 1 and 2, each number also serving as that page's history type.
		return 3;
	}

	@Override
	public final Fragment getItem(int position) {
		// Example: page 1 destroyed and then shown again gets its old fragment back, which is then
		// dropped from savedFragments so it is not handed out twice; with nothing saved, a new
		// fragment gets its position as the "type" argument.
		Fragment f = savedFragments.get(position);
		if (f == null) {
			Bundle args = new Bundle();
			args.putInt("type", position);
			f = new HistoryFragment();
			f.setArguments(args);
		} else {
			savedFragments.remove(position);
		}
		activeFragments.put(position, f);
		return f;
	}

	/**
	 * Commits the pending fragment transaction, which adds the pages.
	 */
	@Override
	public final void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	/**
	 * One history page; its "type" argument picks both its loader id and its data source.
	 */
	public static class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
		private HistoryAdapter adapter;
		private int historyType;

		public static final int defaultType = 0;

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_history_moxi, container, false);

			return v;
		}

		@Override
		public final void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Needs the "type" argument set in getItem; without arguments getArguments() returns
			// null and this line throws.
			historyType = getArguments().getInt("type");
			RecyclerView lv = (RecyclerView) getView().findViewById(android.R.id.list);
			lv.setLayoutManager(new GridLayoutManager(getActivity(),3));

			adapter = new HistoryAdapter(getActivity(), historyType);
			lv.setAdapter(adapter);
			// The history type doubles as the loader id, which is how onCreateLoader knows which
			// source to query.
			LoaderManager.getInstance(this).initLoader(historyType, null, this);
		}

		@Override
		public final Loader<Cursor> onCreateLoader(int queryId, Bundle args) {
			// All three sources use the same ten-column projection in the same order, because
			// onBindViewHolder, deleteSelected and the click listener read columns by index: 0 is
			// _id, 1 is hino, and so on up to 9 for type.
			CursorLoader loader = null;
			switch (queryId) {
				case 0:
					loader = new CursorLoader(getActivity(),
							MatchHistoryNotesContract.CONTENT_URI.buildUpon().build(), new String[]{
							"_id", "hino", "name", "created", "title", "l", "r", "img", "dur", "type"
					}, null, null, null);
					break;
				case 1:
					loader = new CursorLoader(getActivity(),
							MatchHistoryContract.CONTENT_URI.buildUpon().build(), new String[]{
							"_id", "hino", "name", "created", "title", "l", "r", "img", "dur", "type"
					}, null, null, null);
					break;
				// Any id other than 0 or 1 falls here, so position 2 and any unexpected id use the
				// 10s battle history.
				default:
					loader = new CursorLoader(getActivity(),
							HistoryContract.CONTENT_URI.buildUpon().build(), new String[]{
							"_id", "hino", "name", "created", "title", "l", "r", "img", "dur", "type"
					}, null, null, null);
					break;
			}

			return loader;
		}

		@Override
		public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// The old cursor is not closed here, since CursorLoader manages the cursors it
			// delivers.
			adapter.swapCursor(data);
			// The empty view shows only when there are no rows; a null cursor counts as zero rows.
			getView().findViewById(android.R.id.empty).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public final void onLoaderReset(Loader<Cursor> loader) {
			// Dropping the cursor leaves the grid empty until the next load delivers data.
			adapter.swapCursor(null);
		}

		public final HistoryAdapter getAdapter() {
			return adapter;
		}

		public final int getHistoryType() {
			return historyType;
		}

	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		// After the superclass removes the page, its fragment is parked in savedFragments for
		// getItem to reuse.
		super.destroyItem(container, position, object);
		final Fragment f = activeFragments.get(position);
		activeFragments.remove(position);
		savedFragments.put(position, f);
	}

	public static final class HistoryAdapter extends RecyclerView.Adapter {

		/**
		 * Must be a MoxiMainActivity, because mode changes cast it to report the selection state.
		 */
		final Activity activity;
		/**
		 * Cursor positions, not row ids, of the picked items; they are read only while mode is 1.
		 */
		final HashSet<Integer> selectedPositions = new HashSet<Integer>();
		// 0 = normal, 1 = selection
		int mode = 0;
		final int historyType;

		private final LayoutInflater inflater;

		/**
		 * Current rows; null before the first load and after a reset, in which case the item count
		 * is 0.
		 */
		Cursor cursor;
		
		/**
		 * Passed to each avatar load; on code 0 it posts a full redraw to the UI thread and
		 * ignores any exception the redraw throws.
		 */
		private UpdateListener updateListener = new UpdateListener() {
            @Override
            public void onUpdate(int code, Object data) {
                if (code == 0){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notifyDataSetChanged();
                            } catch (Exception ex){}
                        }
                    });
                }

            }
        };

		public HistoryAdapter(Activity activity, int historyType) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
			this.historyType = historyType;

			// Item ids are simply positions, as getItemId shows.
			setHasStableIds(true);
		}

		/**
		 * Entering selection (mode 1) reports true to the activity and restarts the set with only
		 * selectedPos; mode 0 reports false and leaves the set as is, since the next entry clears
		 * it. Both cases redraw every item.
		 */
		final void setMode(int mode, int selectedPos) {
			this.mode = mode;

			if (mode == 0) {
				((MoxiMainActivity)activity).notifyStateChanged(false, historyType);
			} else {
				((MoxiMainActivity)activity).notifyStateChanged(true, historyType);
				selectedPositions.clear();
				selectedPositions.add(selectedPos);
			}

			notifyDataSetChanged();
		}

		public final void deleteSelected() {
			// Nothing picked: only leave selection mode.
			if (selectedPositions.size() == 0) {
				setMode(0, 0);
				return;
			}
			// Example: 5 rows with all 5 picked makes one delete call with a null id instead of
			// five calls; the helper is chosen by history type, the same split as in the loop
			// below.
			if (selectedPositions.size() == cursor.getCount()) {
				switch (historyType) {
					case 0:
						BuddyStore.deleteMessage(activity.getContentResolver(), null);
						break;
					case 1:
						BuddyDataHelper.deleteBuddy(activity.getContentResolver(), null);
						break;
					default:
						BuddySync.deleteRecord(activity.getContentResolver(), null);
						break;
				}
			} else {
				for (Integer i : selectedPositions) {
					try {
						// Column 0 is _id; a position past the end throws, is printed and skipped,
						// so the remaining deletes still run.
						cursor.moveToPosition(i);
						long id = cursor.getLong(0);
						switch (historyType) {
							case 0:
								BuddyStore.deleteMessage(activity.getContentResolver(), String.valueOf(id));
								break;
							case 1:
								BuddyDataHelper.deleteBuddy(activity.getContentResolver(), String.valueOf(id));
								break;
							default:
								BuddySync.deleteRecord(activity.getContentResolver(), String.valueOf(id));
								break;
						}
					} catch (CursorIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
			// Both branches end back in normal mode, which notifies the activity and redraws.
			setMode(0, 0);
		}

        public final void selectAll() {
            // Picks every row without changing the mode; with no cursor the set is left untouched.
            if (cursor == null) return;

            int count = cursor.getCount();
            for (int i = 0; i < count; i++)
                selectedPositions.add(i);

            notifyDataSetChanged();
        }

        public final boolean exitSelection() {
            // Returns true only when selection mode was on and has now been left, so a caller can
            // tell whether the call did anything.
            if (mode == 1) {
                mode = 0;
                selectedPositions.clear();
                ((MoxiMainActivity)activity).notifyStateChanged(false, historyType);
                notifyDataSetChanged();
                return true;
            }

            return false;
        }

		public final Cursor swapCursor(Cursor newCursor) {
			// Passing the current cursor does nothing and returns null; otherwise the previous
			// cursor, possibly null, is returned unclosed and every item is redrawn.
			if (newCursor == cursor) return null;

			Cursor c = cursor;
			cursor = newCursor;
			notifyDataSetChanged();
			return c;
		}

		static void startSelection(HistoryAdapter adapter, int position) {
			// Called by the long-press listener to start selection with the pressed item picked.
			adapter.setMode(1, position);
		}

		@Override
		public final long getItemId(int position) {
			// Ids equal positions, matching the position-based selection set.
			return position;
		}

		@Override
		public final int getItemCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			final HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
			// Columns are read by index in the projection order set in onCreateLoader; created
			// must be milliseconds since the epoch for DateUtils below.
			cursor.moveToPosition(position);
			
			String hino = cursor.getString(1);
			String name = cursor.getString(2);
			long created = cursor.getLong(3);
			String musicTitle = cursor.getString(4);
			int like = cursor.getInt(5);
			int reset = cursor.getInt(6);
			String thumbId = cursor.getString(7);
			int duration = cursor.getInt(8);
			short videoType = cursor.getShort(9);

			// The avatar loads by thumbnail id, and its callback redraws the list through
			// updateListener.
			Buddy.loadCircleAvatar(activity, viewHolder.thumbnail, thumbId, 0, updateListener);

			viewHolder.nameView.setText(name);
			// Normal mode hides both the date and the remove mark; selection mode shows the date
			// on every item and the remove mark only on picked positions.
			if (mode == 0) {
				viewHolder.removeButton.setVisibility(View.GONE);
				viewHolder.dateView.setVisibility(View.GONE);
			} else {
				viewHolder.dateView.setVisibility(View.VISIBLE);
				viewHolder.dateView.setText(
						DateUtils.formatDateTime(activity, created,
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL));

				if (selectedPositions != null && selectedPositions.contains(position)) {
					viewHolder.removeButton.setVisibility(View.VISIBLE);
				} else {
					viewHolder.removeButton.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public final HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			HistoryViewHolder holder;

			View convertView = inflater.inflate(R.layout.sub_item_match_history, parent, false);

			holder = new HistoryViewHolder(convertView);

			ViewGroup.LayoutParams lp = holder.thumbnail.getLayoutParams();
			// Square thumbnail, one fifth of the screen width left after 50dp; for example 1080px
			// wide with 50dp as 150px gives (1080 - 150) / 5 = 186px per side.
			lp.width = lp.height = (AppUtils.getScreenWidth(activity) - AppUtils.dipToPx(activity, 50)) / 5;

			// The listeners hold the holder rather than a position and read its adapter position
			// when the event fires, so they follow the item after rebinding.
			convertView.setOnClickListener(new ItemClickListener(this, holder));
			convertView.setOnLongClickListener(new ItemLongClickListener(this, holder));

			return holder;
		}
	}

	/**
	 * A tap in selection mode picks or unpicks the item; otherwise it opens the profile of that
	 * tab's mode (aha, aloha, 10s) for the item's user.
	 */
	static final class ItemClickListener implements View.OnClickListener {
		final HistoryAdapter adapter;
		final HistoryViewHolder holder;

		ItemClickListener(HistoryAdapter adapter, HistoryViewHolder holder) {
			this.adapter = adapter;
			this.holder = holder;
		}

		@Override
		public final void onClick(View v) {
			// NO_POSITION (-1) means the holder has no current item; the tap is ignored then, as
			// it is when there is no cursor.
			int position = holder.getAdapterPosition();
			if (position < 0 || adapter.cursor == null) {
				return;
			}
			if (adapter.mode == 1) {
				// Toggle: remove returns false when the position was not picked, so it is added
				// instead.
				if (!adapter.selectedPositions.remove(position)) {
					adapter.selectedPositions.add(position);
				}
				adapter.notifyDataSetChanged();
				return;
			}
			adapter.cursor.moveToPosition(position);
			// Type 0, type 1 and anything else open three different profile screens, the same
			// three-way split as the loader sources.
			Class<?> profile = adapter.historyType == 0 ? live.aha.chat.ProfileOthersNewActivity.class
					: adapter.historyType == 1 ? live.alohanow.ProfileOthersNewActivity.class
					: live.brainbattle.ProfileOthersNewActivity.class;
			Intent intent = new Intent(adapter.activity, profile);
			// Column 1 (hino) of the tapped row is the value handed to the profile screen.
			intent.putExtra("chrl.dt", adapter.cursor.getString(1));
			adapter.activity.startActivity(intent);
		}
	}

	/**
	 * A long press starts selection mode with the pressed item picked.
	 */
	static final class ItemLongClickListener implements View.OnLongClickListener {
		final HistoryAdapter adapter;
		final HistoryViewHolder holder;

		ItemLongClickListener(HistoryAdapter adapter, HistoryViewHolder holder) {
			this.adapter = adapter;
			this.holder = holder;
		}

		@Override
		public final boolean onLongClick(View v) {
			int position = holder.getAdapterPosition();
			// Without an adapter position, returning false leaves the press unconsumed.
			if (position < 0) {
				return false;
			}
			HistoryAdapter.startSelection(adapter, position);
			// Returning true consumes the long press, so the click listener does not also fire for
			// it.
			return true;
		}
	}

	public static final class HistoryViewHolder extends RecyclerView.ViewHolder {
		public final ImageView thumbnail;
		public final TextView nameView;
		public final TextView dateView;
		public final View removeButton;

		public HistoryViewHolder(View v) {
			super(v);
			// The child views are looked up once here and reused on every bind.
			thumbnail = v.findViewById(R.id.iv);
			nameView = v.findViewById(R.id.tv_name);
			removeButton = v.findViewById(R.id.bt_remove);
			this.dateView = v.findViewById(R.id.tv_date);

		}
	}
}
