/*
 * Binds a captured opponent's avatar on the UI thread only if the view's current opponent still
 * has the same hiNo, so a slow load can't overwrite a newer opponent.
 */
package live.brainbattle;

import android.widget.ImageView;

import quiz.BattleInfo;

final class LoadAvatarRunnable implements Runnable {

    final BattleCallView battle;
    final BattleInfo info;
    final ImageView avatar;

    @Override
    public final void run() {
        try {
            BattleInfo battleInfo = battle.opponent;
            // A null current opponent skips binding, and an exception is printed.
            if (null != battleInfo && battleInfo.hiNo.equals(info.hiNo)) {
                info.bindAvatar(battle.activity, avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    LoadAvatarRunnable(BattleCallView battle, BattleInfo battledInfo, ImageView imageView) {
        this.battle = battle;
        this.info = battledInfo;
        this.avatar = imageView;
    }
}
