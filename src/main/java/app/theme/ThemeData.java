/*
 * Loads a skin package's theme: it reads the asset named config from that package's resources as
 * JSON, keeps the JSON in config, and copies selected integer colors into fields and into
 * TabStrip's static fields. With no skin package it resets the TabStrip values and returns null.
 * Any failure while loading is logged through AppUtils and also yields null.
 */
package app.theme;

import android.content.Context;
import android.content.res.AssetManager;

import common.customview.TabStrip;

import util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public final class ThemeData {
    public JSONObject config;

    public int mainActionColor;
    public int mainBackgroundColor;

    public static ThemeData load(Context ctx, String skinPackage) {
        // Default TabStrip values restored when no skin is chosen.
        if (skinPackage == null || skinPackage.length() == 0) {
            TabStrip.TAB_SPACING = 0x5FFFFFFF;
            TabStrip.BOTTOM_BORDER_COLOR = 0;
            TabStrip.TAB_BORDER_COLOR = 0;
            return null;
        }

        try {
            ThemeData localThemeData = new ThemeData();
            // getResourcesForApplication throws NameNotFoundException for a package that is not
            // installed; the outer catch turns that into null.
            AssetManager localAssetManager = ctx.getPackageManager().getResourcesForApplication(skinPackage).getAssets();
            InputStream localInputStream = localAssetManager.open("config");
            InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream);
            StringBuilder localStringBuilder = new StringBuilder();
            BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
            // Lines are joined without their line breaks before JSON parsing.
            String str = localBufferedReader.readLine();
            while (str != null) {
                localStringBuilder.append(str);
                str = localBufferedReader.readLine();
            }
            str = localStringBuilder.toString();

            // A failure while closing is ignored, since the text has already been read.
            try {
                localInputStream.close();
                localInputStreamReader.close();
            } catch (Exception localException) {
            }

            // Malformed text throws JSONException here, which ends in the outer catch and returns
            // null.
            JSONObject themeJson = new JSONObject(str);
            localThemeData.config = themeJson;

            // A missing key leaves the field at 0, which ViewHelper treats as no color, and leaves
            // the TabStrip statics at their previous values.
            if (themeJson.has("mbc")) {
                localThemeData.mainBackgroundColor = themeJson.getInt("mbc");
            }

            if (themeJson.has("mptsc")) {
                TabStrip.TAB_SPACING = themeJson.getInt("mptsc");
            }

            if (themeJson.has("mptbbc")) {
                TabStrip.BOTTOM_BORDER_COLOR = themeJson.getInt("mptbbc");
            }

            if (themeJson.has("mptbc")) {
                TabStrip.TAB_BORDER_COLOR = themeJson.getInt("mptbc");
            }

            if (themeJson.has("mpttc")) {
                themeJson.getInt("mpttc");
            }

            if (themeJson.has("lsc")) {
                themeJson.getInt("lsc");
            }

            if (themeJson.has("mac")) {
                localThemeData.mainActionColor = themeJson.getInt("mac");
            } else {
                localThemeData.mainActionColor = 0;
            }

            // loadTabBackground reads ViewHelper's static skinPackage, which inflateThemed sets
            // before calling load.
            ViewHelper.loadTabBackground(ctx);

            if (themeJson.has("as")) {
                int i = themeJson.getInt("as");
            }

            if (themeJson.has("icd")) {
                int i = themeJson.getInt("icd");
            }

            return localThemeData;
        } catch (Exception localException) {
            AppUtils.logError("ThemeData", localException);
            return null;
        }
    }
}
