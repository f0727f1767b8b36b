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
            BattleInfo battleInfo = battle.battle;
            // Binding happens only if the view still shows the same battle, so a late avatar load
            // from an earlier battle is discarded.
            if (null != battleInfo && battleInfo.battleId.equals(info.battleId)) {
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
