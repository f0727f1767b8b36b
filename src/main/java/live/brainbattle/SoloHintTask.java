/*
 * Runnable that, by kind, either clears reportSubmitter on a report callback's owner (kind 0) or
 * hides the wait hint in a SoloGameActivityApp.
 */
package live.brainbattle;

import android.view.View;

import com.renlevik.plugin.moxi.R;

import java.util.Objects;

public final class SoloHintTask implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ((BattleCallView.ReportCallbackImpl) this.target).owner.reportSubmitter = null;
                break;

            default:
                SoloGameActivityApp a = (SoloGameActivityApp) this.target;
                // A null target throws here, outside the try, so the catch only covers failures
                // such as a missing tv_wait_hint view.
                Objects.requireNonNull(a);
                try {
                    View view = a.findViewById(R.id.tv_wait_hint);
                    view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public SoloHintTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
