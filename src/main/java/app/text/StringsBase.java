package app.text;

import checks.NullChecks;

class StringsBase extends StringsRoot {
    /**
     * Returns length minus one, so an empty sequence gives -1.
     */
    public static final int getLastIndex(CharSequence charSequence) {
        NullChecks.checkParameterNotNull(charSequence, "<this>");
        return charSequence.length() - 1;
    }
}
