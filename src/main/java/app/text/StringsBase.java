/*
 * Provides getLastIndex, which is length minus one, so an empty sequence yields -1.
 */
package app.text;

import kotlin.jvm.internal.Intrinsics;

class StringsBase extends StringsRoot {
    public static final int getLastIndex(CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(charSequence, "<this>");
        return charSequence.length() - 1;
    }
}
