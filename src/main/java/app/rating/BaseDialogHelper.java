package app.rating;

/**
 * The base of the classes that build a screen's dialogs.
 */
public class BaseDialogHelper {
}
