package quiz;

/**
 * A history row for a finished battle with a player: who, when, and how long.
 */
public final class BattleRecord {
    public final String hiNo;
    public final String name;
    public final long created;
    public final String title;
    public final String img;
    public final int gender;
    public final int duration;
    public final int type;

    public BattleRecord(BattleInfo info, int duration) {
        this.hiNo = info.hiNo;
        this.name = info.getName();
        // created is the time this record is built, not a time taken from info.
        this.created = System.currentTimeMillis();
        // The title is the player's status.
        this.title = info.getStatus();
        this.img = info.img;
        this.gender = info.gender;
        this.duration = duration;
        // Every record made here has type 0.
        this.type = 0;
    }
}
