package app.text;

/**
 * Root of the string helpers' class chain (StringFunctions, StringsCore, StringsBase); holds nothing.
 */
class StringsRoot {
}
