package util;

import android.app.Activity;

/**
 * Makes sure a plugin's icon file is in the app's private files, fetching its scaled image from
 * the plugin CDN when it is not there yet.
 */
public final class IconFetcher {

    public static void fetchIconFile(Activity activity, String pluginKey, String fileName) {
        // length() is 0 for a missing file and for one left empty by a failed download.
        if (activity.getFileStreamPath(fileName).length() == 0) {
            // Runs only for a missing or empty file. A file of any nonzero length is kept as it
            // is.
            app.filters.AppUtils.downloadThumbnail(activity, pluginKey, fileName);
        }
    }
}
