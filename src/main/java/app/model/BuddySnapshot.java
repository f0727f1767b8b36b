/*
 * Copies a Buddy's display fields when it is constructed, so later changes to the buddy, such as a
 * lastSeen that alters the masked name, are not reflected. timestamp is the creation time.
 */
package app.model;

public final class BuddySnapshot
{
    public final long timestamp;
    public final String handle;
    public final String maskedName;
    public final String imageUrl;
    public final int gender;
    public final String comment;
    public int state;
    public int pendingCount;

    public BuddySnapshot(Buddy buddy, int state)
    {
        handle = buddy.handle;
        maskedName = buddy.getMaskedName();
        imageUrl = buddy.imageUrl;
        gender = buddy.gender;
        comment = buddy.getComment();
        timestamp = System.currentTimeMillis();

        pendingCount = 0;
        this.state = state;
    }
}
