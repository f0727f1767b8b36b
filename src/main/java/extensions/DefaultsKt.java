/*
 * Declares one static accessor, getDefault, whose declared return type is DefaultValue.
 */
package extensions;

import runtime.NullChecks;

import values.DefaultValue;

public final class DefaultsKt extends ExtensionsBase {
    public static DefaultValue getDefault() {
        NullChecks.checkNotNullParameter((Object) null, "<this>");
        throw null;
    }
}
