/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager system service,
 * which is looked up from the Context passed in.
 */
package com.calvonex.basic.tool;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    /**
     * 打开键盘
     */
    public static void openKeyboard(EditText editText, Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 关闭键盘
     */
    public static void closeKeyboard(EditText editText, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the field's window token, so it acts on the window the EditText is attached
        // to; flags 0 put no restriction on hiding.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
