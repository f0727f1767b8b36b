/*
 * The constructor inflates the panel into the activity's content frame once and fills it through a
 * ViewPager. Each of its three pages gets a MemberListTab, whose type is the page index, and a
 * four-column grid. Each page asks GetFilterRequest for the effects of its type with a
 * MemberListListener, and EffectAdapter.setItems swaps the grid's contents on the UI thread. Taps
 * go through onItemClicked, which does one of three things: it applies an effect through
 * onEffectSelected, it hands a type-2 effect to its download call instead of applying it, or it
 * applies one animation of the pack being listed. Subclasses replace the hooks onEffectSelected,
 * dispatchEvent, getCachedJson and onEnabledChanged.
 */
package app.call;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlevik.plugin.moxi.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.GetFilterRequest;
import app.chat.gift.CallHostActivity;
import app.common.AppPreferences;
import app.common.AppUtils;
import app.core.EventData;
import app.core.VideoEffect;
import app.filters.JSONResourceReader;
import app.recycler.ui.UpdateListener;
import common.customview.SlidingTabLayout;

/**
 * The effects panel at the bottom of a call screen: three tabs (filters, frames, animations), each
 * a grid of effects shown by their icons. A filter or frame is applied at once; an animation pack
 * first lists its animations by name, and the chosen one is applied as "key_animation".
 * Subclasses bind it to their call.
 */
public class FilterPanel {
    /**
     * The base hooks cast this activity to CallHostActivity, so a subclass that keeps those hooks
     * needs such an activity.
     */
    protected final Activity activity;
    private final View panel;

    public FilterPanel(Activity activity) {
        this.activity = activity;
        // The panel is attached to the content FrameLayout, so it lies over whatever the activity
        // shows.
        FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
        // attachToRoot is false, so inflate returns the panel itself, which is added to root by
        // hand once the pager is wired.
        panel = activity.getLayoutInflater().inflate(R.layout.filter_panel, root, false);
        ViewPager pager = (ViewPager) panel.findViewById(R.id.vp_effects);
        pager.setAdapter(new TabAdapter());
        SlidingTabLayout tabs = (SlidingTabLayout) panel.findViewById(R.id.tabs_effects);
        tabs.setTabViewProvider(new TabIconAdapter());
        tabs.setViewPager(pager);
        root.addView(panel);
        // Runs while this constructor is still executing, before any subclass constructor body, so
        // an override sees its subclass's own fields still unset.
        onEnabledChanged(true);
    }

    /** Plays the animation variant of an animation pack over the screen. */
    public static void show(Activity activity, VideoEffect effect, String variant) {
        // A null or empty variant plays nothing.
        if (variant == null || variant.length() == 0) return;
        // The pack's resources are looked up under a name built from its key; for example, the key
        // hearts gives com.renlevik.plugin.hearts.
        JSONResourceReader reader = new JSONResourceReader(activity, "com.renlevik.plugin." + effect.getKey());
        // Loading starts asynchronously, and playAnimation is handed the reader at once without
        // waiting for the JSON.
        reader.loadJsonStringAsync();
        AppUtils.playAnimation(activity, (FrameLayout) activity.findViewById(android.R.id.content), reader, variant, null);
    }

    public boolean isShowing() {
        // Only VISIBLE counts as showing, so both GONE (set by hide) and INVISIBLE read as hidden.
        return panel.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        panel.setVisibility(View.GONE);
        onEnabledChanged(false);
    }

    /**
     * Each flip calls onEnabledChanged, so a subclass sees every change.
     */
    public void toggle() {
        if (isShowing()) {
            hide();
        } else {
            panel.setVisibility(View.VISIBLE);
            onEnabledChanged(true);
        }
    }

    /** The effects chosen so far, by type ("0", "1", "2"). */
    protected JSONObject getCachedJson() {
        // The keys are effect types written as strings, and onBindViewHolder compares an effect's
        // key with the value stored under its type.
        return AppPreferences.getJsonCache(activity, "live.aha.n");
    }

    /** Applies the effect to the own video; the call sends it to the peer and stores it. */
    protected void onEffectSelected(VideoEffect effect) {
        ((CallHostActivity) activity).getCallHost().applyEffect(false, effect);
    }

    /**
     * Forwards through the host activity's chat panel; the cast throws if the activity is not a
     * CallHostActivity.
     */
    protected void dispatchEvent(EventData eventData) {
        ((CallHostActivity) activity).getChatPanel().sendEvent(eventData);
    }

    /**
     * Called with true when the panel becomes visible (in the constructor and in toggle) and with
     * false from hide.
     */
    protected void onEnabledChanged(boolean enabled) {
    }

    final void onItemClicked(MemberListTab tab, Object item) {
        // A non-null parent means the grid lists one pack's animation names, so item is a String;
        // otherwise item is a VideoEffect.
        if (tab.adapter.parent != null) {
            // An animation of a pack: applied as "key_animation", played here too.
            VideoEffect chosen = new VideoEffect(activity, 2, tab.adapter.parent.getKey() + "_" + item);
            chosen.variant = (String) item;
            onEffectSelected(chosen);
            show(activity, tab.adapter.parent, chosen.variant);
            // Requests this tab's effect list again, with a listener that holds no effect.
            GetFilterRequest.getFilters(activity, tab.type, new MemberListListener(tab, null));
        } else {
            VideoEffect effect = (VideoEffect) item;
            if (effect.getType() == 2) {
                // A type-2 effect is a pack: it is downloaded rather than applied, and the
                // listener is given the tab and the pack.
                effect.download(activity, new MemberListListener(tab, effect));
            } else {
                onEffectSelected(effect);
                // Redraws the whole grid so that the selected mark, read from getCachedJson at
                // bind, follows the new choice.
                tab.adapter.notifyDataSetChanged();
            }
        }
    }

    /** One tab: a grid of effects, or of one animation pack's animations. */
    final class MemberListTab {
        final int type;
        /**
         * Each tab owns exactly one adapter, created together with the tab, so the adapter can
         * report clicks along with its tab.
         */
        final EffectAdapter adapter = new EffectAdapter(this);

        MemberListTab(int type) {
            this.type = type;
        }
    }

    final class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final MemberListTab tab;
        VideoEffect parent;
        final List<Object> items = new ArrayList<>();

        EffectAdapter(MemberListTab tab) {
            this.tab = tab;
        }

        /** parent is the animation pack whose animations are listed, or null for a list of effects. */
        void setItems(final VideoEffect parent, final List list) {
            // Callers may be on a background thread, so the change is posted to the UI thread;
            // parent and items change together there, so getItemViewType and onItemClicked see a
            // matching pair.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EffectAdapter.this.parent = parent;
                    items.clear();
                    // list is a raw List: its elements must be VideoEffect objects or, with a
                    // parent, Strings, because binding casts them by that rule.
                    items.addAll(list);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /** 0: an effect, shown by its icon; 1: an animation of a pack, shown by its name. */
        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof VideoEffect ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = new ImageView(activity);
                // 4 dp of padding, converted for the screen density, keeps icons off the cell
                // edges.
                int padding = app.filters.AppUtils.dipToPx(activity, 4);
                view.setPadding(padding, padding, padding, padding);
            } else {
                view = new TextView(activity);
                ((TextView) view).setGravity(Gravity.CENTER);
            }
            // Both kinds of cell get the same 48 dp minimum height and background, so the grid
            // rows stay even.
            view.setMinimumHeight(app.filters.AppUtils.dipToPx(activity, 48));
            view.setBackgroundResource(R.drawable.effect_item_bkg);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Object item = items.get(position);
            if (item instanceof VideoEffect) {
                VideoEffect effect = (VideoEffect) item;
                // The icon may arrive later; whatever the code, the callback redraws the whole
                // grid on the UI thread.
                effect.loadIconInto(activity, (ImageView) holder.itemView, new UpdateListener() {
                    @Override
                    public void onUpdate(int code, Object data) {
                        activity.runOnUiThread(EffectAdapter.this::notifyDataSetChanged);
                    }
                });
                // Marked as selected when the effect's key equals the key stored under its type;
                // for example, a type-0 effect sepia with the cache {"0":"sepia"} is selected.
                holder.itemView.setSelected(effect.getKey().equals(getCachedJson().optString(String.valueOf(effect.getType()))));
            } else {
                ((TextView) holder.itemView).setText((String) item);
                // Animation names of a pack are never shown as selected.
                holder.itemView.setSelected(false);
            }
            // The listener is set again on every bind, so a recycled view reports its current
            // item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(tab, item);
                }
            });
        }
    }

    private final class TabAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at three pages; the position also serves as the effect type passed to
            // MemberListTab and GetFilterRequest.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new tab and adapter are made each time the pager builds a page, so a page rebuilt
            // after destroyItem fetches its list again.
            MemberListTab tab = new MemberListTab(position);
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new GridLayoutManager(activity, 4));
            list.setAdapter(tab.adapter);
            container.addView(list);
            GetFilterRequest.getFilters(activity, position, new MemberListListener(tab, null));
            // The RecyclerView itself is the page key, and isViewFromObject compares it with the
            // view by identity.
            return list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
