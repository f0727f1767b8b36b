/*
 * Places a view just below the avatar and then makes it visible. The top margin is 1.1 times the
 * avatar's current height, so an avatar 200 px tall gives a margin of 220 px.
 */
package live.alohanow;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlevik.plugin.moxi.R;

final class AvatarMarginRunnable implements Runnable {
    final View view;
    final Activity activity;

    @Override
    public final void run() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The avatar is looked up by id in the stored activity, so it must already be laid out, or
        // its height and this margin are 0.
        lp.topMargin = Math.round(activity.findViewById(R.id.avatar).getHeight() * 1.1f);
        view.setLayoutParams(lp);
        view.setVisibility(View.VISIBLE);
    }

    AvatarMarginRunnable(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }
}
