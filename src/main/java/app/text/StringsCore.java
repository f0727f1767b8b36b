/*
 * Adds nothing of its own between StringsBase and StringFunctions.
 */
package app.text;

class StringsCore extends StringsBase {
}
