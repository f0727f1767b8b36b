/*
 * Shows a vertical list of levels: one row per stage up to the best stage reported by BuddySync,
 * plus a final row for the next level or a max-level row. Each ordinary row gets a title, a badge
 * image and a strip of stars from createStarDrawable showing progress against that level's goal. A
 * badge is looked up first in the in-memory BitmapCache, then in a file under
 * RemoteConfig.cacheDir named by the hashed URL. Failing both, it is downloaded on
 * BuddySync.executor, and BuddyCache.pendingHiNos keeps a URL from being queued twice.
 * SpacerDrawable supplies empty gaps between rows.
 */
package live.brainbattle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.battle.BitmapCache;
import app.battle.BuddyCache;
import app.battle.BuddySync;
import app.battle.S3Config;

import com.renlevik.plugin.moxi.R;

import java.io.File;
import java.util.HashSet;

import live.aha.chat.SwipeActionBarActivity;

import app.common.RemoteConfig;

import app.filters.AppUtils;
import app.filters.BackNavigator;

public class LevelActivity extends SwipeActionBarActivity {
	
	private RecyclerView recyclerView;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AppUtils.applyTheme( this );
		setContentView(R.layout.level_activity);

		((TextView)findViewById(android.R.id.text1)).setText( getString( R.string.level_n, BuddySync.getBestStageText() ) );
		recyclerView = (RecyclerView) findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		// The divider draws nothing, so rows are separated by a transparent gap of 5 dp converted
		// to pixels.
		dividerItemDecoration.setDrawable(new SpacerDrawable(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()))));
		recyclerView.addItemDecoration(dividerItemDecoration);

		// Configure the list adapter and list view
		final LevelAdapter adapter = new LevelAdapter();
		recyclerView.setAdapter(adapter);
		
		// Scrolls to the last row, the one after the best level, 200 ms after creation.
		recyclerView.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							recyclerView.scrollToPosition(adapter.getItemCount() - 1);
						}
					},
					200L);
	}
	
	final class LevelAdapter extends RecyclerView.Adapter
	{
		/**
		 * Handed to every badge download task this adapter starts.
		 */
		private final DispatchCallback clickCallback;
		final LevelActivity activity;
		private final LayoutInflater inflater;
		
		LevelAdapter()
		{
			super();
			
			this.activity = LevelActivity.this;
			this.clickCallback = new DispatchCallback(this, 0);
			this.inflater = LevelActivity.this.getLayoutInflater();
		}

		@Override
		public final int getItemViewType(int position)
		{
			// Type 0 is an ordinary level row. Only the last row differs: it takes type 2 when the
			// best stage is 19 and type 1 otherwise.
			if ( position == getItemCount() - 1 )
			{
				final int maxstage = 19;
				final int maxlevel = BuddySync.getBestStage();
				if ( maxlevel == maxstage )
					return 2;
				else
					return 1;
			}
			else
				return 0;
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			final LevelViewHolder holder = (LevelViewHolder)viewHolder;
			
			final int viewtype = getItemViewType( position );

			// Types 0 and 2 both get a title and a badge; the hidden type 1 row gets neither.
			if ( viewtype != 1 )
			{
				// Position 19 is the twentieth and final level, so it shows the max-level title
				// instead of a number.
				if ( position == 19 )
					holder.title.setText( R.string.level_max );
				else
					holder.title.setText( activity.getString( R.string.level_n , String.valueOf( position + 1 ) ) );
				
				// Badge URLs count from 1, so position 0 requests "10seconds/1" under the S3 host.
				// The hash of the URL names both the memory cache entry and the cached file.
				final String url = S3Config.s3Host + "10seconds/" + (position + 1);
				final String key = AppUtils.md5( url );
				final Bitmap bit = BitmapCache.getBitmap(key);
				if ( bit != null )
					holder.icon.setImageBitmap( bit );
				else
				{
					File cachefile = new File(RemoteConfig.cacheDir, key);
					if ( cachefile.exists() && cachefile.isFile() )
					{
						// A file already on disk is decoded and shown at once, with no network
						// access.
						final Bitmap bitmap = BitmapFactory.decodeFile(cachefile.getAbsolutePath());
						app.core.BitmapCache.put(key, bitmap);
						holder.icon.setImageBitmap( bitmap );
					}
					else
					{
						// download the badge once, if the network is available
						if ( url != null && url.length() != 0 && AppUtils.isNetworkConnected( activity ) )
						{
							HashSet<String> pending = BuddyCache.pendingHiNos;
							// A URL already in the shared pending set is not queued again, so
							// rebinding a row does not start a second download.
							if ( !pending.contains( url ) )
							{
								pending.add( url );
								BuddySync.executor.execute( new CallbackRunnable( url, clickCallback ) );
							}
						}
					}
				}
			}
			
			if ( viewtype == 0 )
			{
				int levelmax;
				if ( position > 18 )
					levelmax = BuddySync.getBestSlot();
				else
				{
					// Star goal per level, indexed by position; for example, position 5 (level 6)
					// has a goal of 5 stars.
					levelmax = new int[] { 1,2,3,3,3,5,5,5,5,7,7,7,7,9,9,9,10,10,10 }[position];
				}

        Drawable drawable;

        int currentlevel = BuddySync.getBestStage();
        int currentgoal = 0;
        // Positions below the best stage show all stars filled, the best stage itself shows
        // getBestSlot filled, and later positions show none. For example, best stage 2 with best
        // slot 1 gives position 2 one full and two empty stars out of 3.
        if ( currentlevel > position )
          currentgoal = levelmax;
        else if ( currentlevel == position )
        {
          currentgoal = BuddySync.getBestSlot();

        }
        drawable = createStarDrawable( activity, currentgoal, levelmax );
        holder.starsView.setImageDrawable( drawable );
			}
			else if ( viewtype == 2 )
			{
				// The max row shows the best slot count as "x" followed by the number.
				View view = holder.itemView;
				( ( TextView ) view.findViewById( android.R.id.text1 ) ).setText( "x" + BuddySync.getBestSlot() );
			}
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view;
			
			// Picks the layout from the type given by getItemViewType: hidden placeholder,
			// max-level row, or ordinary row.
			if ( viewType == 1 )
				view = inflater.inflate( R.layout.level_sub_item_hidden, parent, false );
			else if ( viewType == 2 )
				view = inflater.inflate( R.layout.level_sub_item_max, parent, false );
			else
				view = inflater.inflate( R.layout.level_sub_item, parent, false );
			
			return new LevelViewHolder( view );
		}

		@Override
		public final int getItemCount() {
			final int max = 20;
			// Rows cover positions 0 through the best stage plus one more, capped at 20. Best
			// stage 5 gives 7 rows, and a best stage of 18 or more gives 20.
			return Math.min( BuddySync.getBestStage() + 2, max );
		}
	}
	
	final class LevelViewHolder extends RecyclerView.ViewHolder
	{
		TextView title;
    ImageView icon;
    ImageView starsView;

		LevelViewHolder(View v)
		{
			super(v);

			title = (TextView) v.findViewById(R.id.text);
			icon = (ImageView) v.findViewById(R.id.iv);
			starsView = (ImageView) v.findViewById(R.id.iv_stars);
		}
	}
	
	static final int[] badgeIcons = new int[] {
		R.drawable.badge_level_1,
		R.drawable.badge_level_2,
		R.drawable.badge_level_3,
		R.drawable.badge_level_4,
		R.drawable.badge_level_5,
		R.drawable.badge_level_6,
		R.drawable.badge_level_7,
		R.drawable.badge_level_8,
		R.drawable.badge_level_9,
		R.drawable.badge_level_10,
		R.drawable.badge_level_11,
		R.drawable.badge_level_12,
		R.drawable.badge_level_13,
		R.drawable.badge_level_14,
		R.drawable.badge_level_15,
		R.drawable.badge_level_16,
		R.drawable.badge_level_17,
		R.drawable.badge_level_18,
		R.drawable.badge_level_19,
		R.drawable.badge_level_20
	};
	
	/**
	 * Clamps the value to 0..19 before indexing badgeIcons, so -3 gives the first badge and 25
	 * gives the twentieth.
	 */
	public static int getBadgeResId(int value)
	{
		if ( value < 0 )
			value = 0;
		else if ( value > 19 )
			value = 19;
		
		return LevelActivity.badgeIcons[value];
	}

  /**
   * fillmark is expected to lie between 0 and starcount. A count of 0 returns null and a count of
   * 1 returns a single full or empty star. Larger counts return a LayerDrawable with fillmark full
   * stars followed by empty ones, placed side by side.
   */
  public static Drawable createStarDrawable(final Context context, final int fillmark, final int starcount)
  {
    final int stars = starcount;
    final int marks = fillmark;

    Drawable result;

    if (stars == 1) {
      if (marks == 0)
        result = context.getResources().getDrawable(R.drawable.star_empty);
      else
        result = context.getResources().getDrawable(R.drawable.star_full);
    } else if ( stars == 0 )
      result = null;
    else {
      final Drawable[] starArray = new Drawable[stars];
      for ( int i = 0; i < marks; ++i )
        starArray[i] = context.getResources().getDrawable( R.drawable.star_full );

      for ( int i = marks; i < stars; ++i )
        starArray[i] = context.getResources().getDrawable( R.drawable.star_empty );

      final LayerDrawable layerDrawable = new LayerDrawable( starArray );

      final int unitWidth = starArray[0].getIntrinsicWidth();

      // Each layer is inset so it fills its own star-wide slot in a strip of starcount slots. With
      // 3 stars of width w, layer 0 gets insets left 0 and right 2w, layer 1 left w and right w,
      // and layer 2 left 2w and right 0.
      for (int i = 0; i < stars; ++i)
      {
        if ( i < stars - 1 )
          layerDrawable.setLayerInset(i, i * unitWidth, 0, (stars*unitWidth) - ( (i+1) * unitWidth), 0);
        else
          layerDrawable.setLayerInset(i, ( Math.max(i, 1) ) * unitWidth, 0, 0, 0);
      }

      result = layerDrawable;
    }

    return result;
  }

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		
		return result;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// The up button goes back through BackNavigator instead of the default handling.
		if (item.getItemId() == android.R.id.home)
		{
			BackNavigator.navigateBack(this);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Only its intrinsic height matters: DividerItemDecoration uses it as the gap between rows,
	 * and draw paints nothing.
	 */
	private static final class SpacerDrawable extends Drawable {
		/** The size of the divider */
		private final int size;

		/**
		 * Instantiates the drawable with the specified size.
		 * 
		 * @param size The size of the divider
		 */
		public SpacerDrawable(int size) {
			this.size = size;
		}

		@Override
		public void draw(Canvas c) {
			/* Nothing to draw */
		}

		@Override
		public int getIntrinsicHeight() {
			return size;
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSPARENT;
		}

		@Override
		public void setAlpha(int alpha) {
			/* Ignore */
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			/* Ignore */
		}

	}
}
