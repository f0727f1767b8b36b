/*
 * Shows the user's profile with avatar, hearts and a level panel, plus buttons for the VIP and
 * rank list screens. When ConnectionState.checkConnection returns true, an ActionRunnable is
 * queued on BuddySync.executor2 with an UpdateListener. When that listener receives code 0, it
 * refreshes the hearts and the level panel on the main thread.
 */
package com.renlevik.plugin.moxi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.battle.AvatarLoader;
import app.battle.BitmapCache;
import app.battle.BuddyCache;
import app.battle.BuddySync;

import app.call.AvatarViewLoader;

import app.filters.AppUtils;

import app.recycler.ui.UpdateListener;

import app.request.ConnectionState;

import java.util.concurrent.ExecutorService;

import live.brainbattle.LevelActivity;
import live.brainbattle.RankListActivity;

public class MoxiMyProfileActivity extends AppCompatActivity implements View.OnClickListener {

   /**
    * Value 0, used as the update code the listener reacts to.
    */
   public static final int DEFAULT_VALUE;

   public MoxiMyProfileActivity() {
   }

   @Override
   public final void onClick(View view) {
      int viewId = view.getId();
      if (viewId != R.id.bt_rank_list) {
         if (viewId == R.id.bt_vip) {
            startActivity(new Intent(this, MoxiVipActivity.class));
         }

      } else {
         startActivity(new Intent(this, RankListActivity.class));
      }
   }

   protected final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The theme is applied before setContentView so the inflated layout uses it.
      AppUtils.applyTheme(this);
      setContentView(R.layout.activity_moxi_my_profile);
      (new AvatarViewLoader()).loadAvatar(this, (ImageView) findViewById(R.id.iv_avatar), true);
      final UpdateListener listener = new UpdateListener() {
         // Any code other than DEFAULT_VALUE is ignored, and obj is never read.
         public void onUpdate(int arg, Object obj) {
            if (arg == DEFAULT_VALUE) {
               // The UI work is posted with runOnUiThread because the listener is handed to work
               // running on an executor thread.
               runOnUiThread(new Runnable() {
                  public final void run() {
                     AppCompatActivity heartsActivity = MoxiMyProfileActivity.this;
                     ImageView iv = (ImageView) heartsActivity.findViewById(R.id.iv_hearts);
                     AvatarLoader.showHearts(heartsActivity, iv);
                     AppCompatActivity activity = MoxiMyProfileActivity.this;
                     View panelView = activity.findViewById(R.id.level_container);
                     int slot = DEFAULT_VALUE;
                     ExecutorService singleThread = BitmapCache.executor;
                     // The hearts refresh on every update, but the level panel is filled only when
                     // BuddyCache reports a session and the container exists in the layout.
                     if (BuddyCache.hasSession() && panelView != null) {
                        try {
                           TextView tv = (TextView) panelView.findViewById(R.id.tv_level);
                           tv.setText("Lv " + BuddySync.getBestStageText());
                           TextView tvStar = (TextView) panelView.findViewById(R.id.tv_star_count);
                           Drawable starIcon =
                                   ContextCompat.getDrawable(activity, R.drawable.star_full);
                           // The star is 20 dp square, rounded to whole pixels. Bounds must be set
                           // because setCompoundDrawablesRelative draws using the drawable's own
                           // bounds.
                           int iconSize = Math.round((AppUtils.dipToPx(activity, 20)));
                           starIcon.setBounds(0, 0, iconSize, iconSize);
                           tvStar.setCompoundDrawablesRelative(starIcon, null, null, null);
                           // put the count on the other side of the star for right-to-left layouts
                           if (androidx.core.view.ViewCompat.getLayoutDirection(panelView) == 1)
                              tvStar.setText(BuddySync.getBestSlot() + " ");
                                    else tvStar.setText(" " + BuddySync.getBestSlot());
                           ImageView iv2 = (ImageView) panelView.findViewById(R.id.iv_level_badge);
                           iv2.setImageResource(LevelActivity.getBadgeResId(BuddySync.getBestStage()));
                        } catch (Exception ex) {
                           ex.printStackTrace();
                        }

                     }
                  }
               });
            }

         }
      };

      // The background load is queued only when the connection check passes; the listener is given
      // to both calls.
      if (ConnectionState.checkConnection(this, listener)) {
         final ExecutorService executor = BuddySync.executor2;
         executor.execute(new app.battle.ActionRunnable(this, listener, 1));
      }

      findViewById(R.id.bt_vip).setOnClickListener(this);
      findViewById(R.id.bt_rank_list).setOnClickListener(this);
   }

   static {
      DEFAULT_VALUE = 0;
   }
}
