/*
 * Runnable whose kind decides what to do with target: kind 0 applies a camera-facing change to a
 * BattleVideoChat, and any other kind only null-checks target.
 */
package live.brainbattle;

import java.util.Objects;

public final class DeferredAction implements Runnable {
    public final boolean enabled;
    public final int kind;
    public final Object target;

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // For kind 0, target must be a CameraSwitchListener; frontCamera on its owner is
                // written before applyMirror runs on that same owner.
                BattleVideoChat.CameraSwitchListener listener = (BattleVideoChat.CameraSwitchListener) this.target;
                boolean z = this.enabled;
                BattleVideoChat battleVideoChat = listener.owner;
                battleVideoChat.frontCamera = z;
                BattleVideoChat.applyMirror(battleVideoChat);
                break;

            default:
                BattleVideoChat battleVideoChat2 = (BattleVideoChat) this.target;
                // Throws NullPointerException when target is null; enabled is not used on this
                // path.
                Objects.requireNonNull(battleVideoChat2);
                break;
        }
    }

    public DeferredAction(Object obj, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.enabled = z;
    }
}
