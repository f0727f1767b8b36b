/*
 * Turns smiley text codes in a CharSequence into inline images. The constructor pairs each entry
 * of the default_smiley_texts array with the drawable at the same index in smileyIcons. It builds
 * a text-to-icon map and one alternation regex over all texts. addSmileys scans input with that
 * regex and puts an ImageSpan over each match. A single instance is kept, created from the first
 * Context passed in.
 */
package app.rating;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.renlevik.plugin.moxi.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmileyParser {

    /**
     * Order matters: index i here must match index i of the default_smiley_texts array, and there
     * are 108 entries.
     */
    public static final int[] smileyIcons = new int[] {
        R.drawable.yemo01_kiss,
        R.drawable.yemo02_contempt,
        R.drawable.yemo03_proud,
        R.drawable.yemo04_angry,
        R.drawable.yemo05_laugh,
        R.drawable.yemo06_surprise,
        R.drawable.yemo07_dizzy,
        R.drawable.yemo08_happy,
        R.drawable.yemo09_sweat,
        R.drawable.yemo10_what,
        R.drawable.yemo11_cry,
        R.drawable.yemo12_smile,
        R.drawable.yemo13_shutup,
        R.drawable.yemo14_depressed,
        R.drawable.yemo15_ruffle,
        R.drawable.yemo16_sleep,
        R.drawable.yemo17_money,
        R.drawable.yemo18_love,
        R.drawable.yemo19_heart,
        R.drawable.yemo20_heartbreak,
        R.drawable.yemo21_darkclouds,
        R.drawable.yemo22_rose,
        R.drawable.yemo23_star,
        R.drawable.yemo24_watermelon,
        R.drawable.yemo25_bubble,
        R.drawable.yemo26_crown,
        R.drawable.yemo27_stool,
        R.drawable.yemo28_knife,
        R.drawable.yemo29_ghost,
        R.drawable.yemo30_bomb,
        R.drawable.yemo31_skull,
        R.drawable.yemo32_snowflake,
        R.drawable.yemo33_sun,
        R.drawable.yemo34_rainbow,
        R.drawable.yemo35_night,
        R.drawable.yemo36_cloud,
        R.drawable.yemo37,
        R.drawable.yemo38,
        R.drawable.yemo39,
        R.drawable.yemo40,
        R.drawable.yemo41,
        R.drawable.yemo42,
        R.drawable.yemo43,
        R.drawable.yemo44,
        R.drawable.yemo45,
        R.drawable.yemo46,
        R.drawable.yemo47,
        R.drawable.yemo48,
        R.drawable.yemo49,
        R.drawable.yemo50,
        R.drawable.yemo51,
        R.drawable.yemo52,
        R.drawable.yemo53,
        R.drawable.yemo54,
        R.drawable.yemo55,
        R.drawable.yemo56,
        R.drawable.yemo57,
        R.drawable.yemo58,
        R.drawable.yemo59,
        R.drawable.yemo60,
        R.drawable.yemo61,
        R.drawable.yemo62,
        R.drawable.yemo63,
        R.drawable.yemo64,
        R.drawable.yemo65,
        R.drawable.yemo66,
        R.drawable.yemo67,
        R.drawable.yemo68,
        R.drawable.yemo69,
        R.drawable.yemo70,
        R.drawable.yemo71,
        R.drawable.yemo72,
        R.drawable.yemo73,
        R.drawable.yemo74,
        R.drawable.yemo75,
        R.drawable.yemo76,
        R.drawable.yemo77,
        R.drawable.yemo78,
        R.drawable.yemo79,
        R.drawable.yemo80,
        R.drawable.yemo81,
        R.drawable.yemo82,
        R.drawable.yemo83,
        R.drawable.yemo84,
        R.drawable.yemo85,
        R.drawable.yemo86,
        R.drawable.yemo87,
        R.drawable.yemo88,
        R.drawable.yemo89,
        R.drawable.yemo90,
        R.drawable.yemo91,
        R.drawable.yemo92,
        R.drawable.yemo93,
        R.drawable.yemo94,
        R.drawable.yemo95,
        R.drawable.yemo96,
        R.drawable.yemo97,
        R.drawable.yemo98,
        R.drawable.yemo99,
        R.drawable.yemo100,
        R.drawable.yemo101,
        R.drawable.yemo102,
        R.drawable.yemo103,
        R.drawable.yemo104,
        R.drawable.yemo105,
        R.drawable.yemo106,
        R.drawable.yemo107,
        R.drawable.yemo108,
    };

    private final Context context;
    private final String[] smileyTexts;
    private final HashMap<String,Integer> textToIcon;
    private final Pattern pattern;

    private static SmileyParser instance;

    private SmileyParser(Context context) {
        this.context = context;
        String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
        // Must equal the smileyIcons length; a text array of any other size, including empty,
        // fails construction.
        int iconCount = 108;
        if (iconCount != texts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        smileyTexts = texts;

        int count = smileyTexts.length;
        HashMap<String,Integer> map = new HashMap<>(count);
        for (int i = 0;i < count;i++) {
            // If a text appears twice, the later index overwrites the earlier icon in the map.
            map.put(smileyTexts[i], smileyIcons[i]);
        }
        this.textToIcon = map;

        // Each text is quoted and joined with bars, then the trailing bar is swapped for a closing
        // parenthesis; texts a and b give (\Qa\E|\Qb\E).
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
        patternString.append('(');
        for (String s : smileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        // Alternatives are tried left to right, so when two texts can match at one position, the
        // one earlier in the array wins.
        pattern = Pattern.compile(patternString.toString());
    }

    /**
     * The first call fixes the Context kept by the instance; later calls return it and ignore
     * their argument.
     */
    public static SmileyParser getInstance(Context context) {
        SmileyParser result = instance;
        if (result != null) {
            return result;
        }
        if (result == null) {
            instance = result = new SmileyParser(context);
        }
        return result;
    }

    public final CharSequence addSmileys(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = pattern.matcher(text);
        try {
            while (matcher.find()) {
                // Every match is a key of textToIcon, since the regex is built from the same
                // texts, so the unboxing finds a value.
                int resId = textToIcon.get(matcher.group());
                try {
                    builder.setSpan(new ImageSpan(context, resId),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * which must be in 0 to 107, the index range of the texts array, or it throws.
     */
    public final String getSmileyText(int which) {
        return smileyTexts[which];
    }
}
