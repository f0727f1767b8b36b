package com.renlevik.plugin.moxi;

/**
 * Holds the rating entry that the rating dialog reports once the server has taken it.
 */
public final class RateListActivity {

    /**
     * Fields start at Java defaults, zero or null, until set.
     */
    public static final class RateItem {
        public int rating;
        public String title;
        public String desc;
        public String sessionId;
        public long timestamp;
    }
}
