/*
 * Shows the VIP screen: a toolbar with up navigation, a five-row list built by VipAdapter and
 * VipViewHolder, a button that only shows a toast, and a tv_one text drawn struck through. The
 * adapter's icon array fixes the row count, and the view holder caches each row's three views.
 */
package com.renlevik.plugin.moxi;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filters.AppUtils;

public class MoxiVipActivity extends AppCompatActivity {

   protected final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppUtils.applyTheme(this);
      this.setContentView(R.layout.activity_moxi_vip);
      this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
      // The up arrow reports android.R.id.home, which onOptionsItemSelected answers by finishing.
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      RecyclerView recyclerView = (RecyclerView) this.findViewById(android.R.id.list);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setAdapter(new VipAdapter(this));
      this.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

         public final void onClick(View view) {
            Toast.makeText(MoxiVipActivity.this, "TODO you click button", Toast.LENGTH_SHORT).show();
         }
      });
      ((TextView) this.findViewById(R.id.tv_one)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
   }

   /**
    * Only the home item is handled here; every other item goes to super.
    */
   public final boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      if (item.getItemId() == android.R.id.home) {
         handled = true;
         this.finish();
      } else {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   /**
    * Declared with the raw Adapter type, so onBindViewHolder has to cast its holder.
    */
   private static final class VipAdapter extends RecyclerView.Adapter {

      private final Context context;
      /**
       * Its length, 5, is the item count, and each position indexes it directly, so positions run
       * from 0 to 4.
       */
      private final int[] iconResIds;

      @Override
      public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The cast holds because onCreateViewHolder only ever creates VipViewHolder instances.
         VipViewHolder viewHolder = (VipViewHolder) holder;
         viewHolder.iconView.setImageResource(this.iconResIds[position]);
         viewHolder.titleView.setText("TODO title:" + position);
         viewHolder.descriptionView.setText("TODO description:" + position);
      }

      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // The parent is passed for layout parameters, but attachToRoot is false because
         // RecyclerView attaches rows itself.
         View itemView = LayoutInflater.from(this.context).inflate(R.layout.sub_item_vip, parent, false);
         return new VipViewHolder(itemView);
      }

      @Override
      public final int getItemCount() {
         return this.iconResIds.length;
      }

      public VipAdapter(Context context) {
         this.iconResIds =
                 new int[]{R.drawable.vip_icon_area, R.drawable.vip_icon_flip_camera,
                         R.drawable.vip_icon_gender, R.drawable.vip_icon_sign,
                         R.drawable.vip_icon_supervip};
         this.context = context;
      }
   }

   /**
    * Looks up the three row views once per holder, using framework ids that sub_item_vip must
    * contain.
    */
   private static final class VipViewHolder extends RecyclerView.ViewHolder {

      final TextView titleView;
      final ImageView iconView;
      final TextView descriptionView;

      public VipViewHolder(View itemView) {
         super(itemView);
         this.titleView = (TextView) itemView.findViewById(android.R.id.title);
         this.iconView = (ImageView) itemView.findViewById(android.R.id.icon);
         this.descriptionView = (TextView) itemView.findViewById(android.R.id.text1);
      }
   }
}
