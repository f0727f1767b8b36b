/*
 * Builds a string by replacing each %s in a template with the next argument's text, and does not
 * fail when an argument's toString throws. The arguments are first turned into strings in place,
 * then substituted in order. Any arguments left over after the template's placeholders run out are
 * appended in square brackets.
 */
package app.collect;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Formatter {

	public static String lenientFormat(@NullableDecl String format, @NullableDecl Object... args) {
		for (int i = 0; i < args.length; i++) {
			Object object = args[i];
			String stringValue;
			if (object == null) {
				stringValue = "null";
			} else {
				try {
					stringValue = object.toString();
				} catch (Exception e) {
					String objName = object.getClass().getName();
					String objHash = Integer.toHexString(System.identityHashCode(object));
					StringBuilder sb = new StringBuilder(objName.length() + 1 + String.valueOf(objHash).length());
					sb.append(objName).append('@').append(objHash);
					String objString = sb.toString();
					Logger logger = Logger.getLogger("com.google.common.base.Strings");
					Level level = Level.WARNING;
					String msg = String.valueOf(objString);
					StringBuilder sb2 = new StringBuilder(msg.length() != 0 ? "Exception during lenientFormat for ".concat(msg) :
							new String("Exception during lenientFormat for "));
					logger.logp(level, "com.google.common.base.Strings", "lenientToString", sb2.toString(), e);
					String exceptionName = e.getClass().getName();
					StringBuilder sb3 = new StringBuilder(9 + String.valueOf(objString).length() + exceptionName.length());
					sb3.append("<").append(objString).append(" threw ").append(exceptionName).append(">");
					stringValue = sb3.toString();
				}
			}
			// Overwrites the caller's array slot, so args holds only strings after this loop.
			args[i] = stringValue;
		}
		// Capacity estimate: the template length plus 16 characters per argument.
		StringBuilder builder = new StringBuilder(format.length() + (args.length << 4));
		int templateStart = 0;
		int i;
		for (i = 0; i < args.length; i++) {
			int placeholderStart = format.indexOf("%s", templateStart);
			if (placeholderStart == -1) {
				break;
			}
			builder.append(format, templateStart, placeholderStart);
			builder.append(args[i]);
			templateStart = placeholderStart + 2;
		}
		builder.append(format, templateStart, format.length());
		// Example: format "a%sb" with args x, y, z gives "axb [y, z]": x fills the only
		// placeholder and y, z are left over.
		if (i < args.length) {
			builder.append(" [");
			builder.append(args[i++]);
			while (i < args.length) {
				builder.append(", ");
				builder.append(args[i++]);
			}
			builder.append(']');
		}
		return builder.toString();
	}
}
