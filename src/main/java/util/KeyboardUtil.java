/*
 * Focuses a view and asks the input method to show its keyboard for that view.
 */
package util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the soft keyboard on a text field.
 */
public class KeyboardUtil {

    public static void showKeyboard(Context context, View view) {
        // showSoftInput acts on the focused view, so focus is asked for first. SHOW_IMPLICIT marks
        // the request as not coming from an explicit user action.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
