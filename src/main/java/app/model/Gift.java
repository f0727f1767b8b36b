/*
 * Parses a received gift from JSON into immutable fields and wraps its image id in a GiftImage,
 * whose constructor looks up the price and so needs a numeric part in the id.
 */
package app.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class Gift
{
    public final GiftImage image;
    public final int quantity;
    public final String label;
    public final long timestamp;
    public final int minLevel;

    private Gift(Context paramC, String paramString1, int paramInt1, int paramInt2, String paramString2, long paramtimestamp)
    {
        image = new GiftImage(paramC, paramString2);
        quantity = paramInt1;
        label = paramString1;
        timestamp = paramtimestamp;
        minLevel = paramInt2;
    }

    public static Gift fromJson(Context context, JSONObject json)
            throws JSONException
    {
        String str = json.getString("d");
        // indexOf(95) searches for the underscore character. An id without one gets the g-st_
        // prefix, so "7" becomes "g-st_7", which getGiftPrice parses to index 6.
        if (str.indexOf(95) == -1)
        {
            str = "g-st_" + str;
        }
        json.optString("n");
        json.optInt("gt", 0);
        return new Gift
                (
                        context,
                        json.getString("f"),
                        json.getInt("num"),
                        json.optInt("c1", -1),
                        str,
                        json.getLong("ts")
                );
    }

    /**
     * Equal when label, timestamp and image file name all match; quantity and minLevel are
     * ignored.
     */
    public final boolean equals(Object o)
    {
        Gift other = (Gift) o;

        return other.label.equals(label)
                && other.timestamp == timestamp
                && other.image.getFileName().equals(image.getFileName());
    }

}
