/*
 * String helpers built on the inherited getLastIndex.
 */
package app.text;

import kotlin.jvm.internal.Intrinsics;

public final class StringFunctions extends StringsCore {
    /**
     * Returns the text after the last dot, or the whole string when there is none: "a.b.c" gives
     * "c", "abc." gives "" and "" gives "". A null argument throws.
     */
    public static String substringAfterLast(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(str, "missingDelimiterValue");
        int lastDot = str.lastIndexOf('.', getLastIndex(str));
        if (lastDot == -1) {
            return str;
        }
        String result = str.substring(lastDot + 1, str.length());
        Intrinsics.checkNotNullExpressionValue(result, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        return result;
    }

    public static int indexOf(CharSequence sequence, char ch, int startIndex, int defaultsMask) {
        // bit 2 of the mask selects the default start index
        int from = (defaultsMask & 2) != 0 ? 0 : startIndex;
        // Casts to String, so any other CharSequence throws ClassCastException; the result is -1
        // when the char is absent.
        return ((String) sequence).indexOf(ch, from);
    }
}
