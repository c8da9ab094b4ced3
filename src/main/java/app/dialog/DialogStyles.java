/*
 * Holds one style resource id as a constant for dialogs to use.
 */
package app.dialog;

public final class DialogStyles {

    public static final int DIALOG_STYLE;

    static {
        // Resource id
        DIALOG_STYLE = 2131951731;
    }
}
