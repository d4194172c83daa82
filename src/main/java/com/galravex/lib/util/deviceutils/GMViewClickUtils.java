/*
 * Enables a button only while two text fields are both non-empty. Each field's watcher updates one
 * of two static flags after every change and then recomputes the button from both.
 */
package com.galravex.lib.util.deviceutils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public class GMViewClickUtils {

    /**
     * Holds 1 while the first field has text, else 0; secondFilled does the same for the second
     * field. Both start at 0, and the button keeps its current state until a field changes.
     */
    public static int firstFilled;
    public static int secondFilled;

    /**
     * 两个输入框都有内容时按钮才可点击
     */
    public static void isOnClick2(Activity activity, EditText editText1, EditText editText2, Button button) {
        editText1.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                firstFilled = TextUtils.isEmpty(s) ? 0 : 1;
                // Example: typing "a" in the first field gives 1 and 0, so the button stays off.
                // Typing "b" in the second gives 1 and 1, so it turns on. Clearing either field
                // turns it off again.
                button.setEnabled(firstFilled == 1 && secondFilled == 1);
            }
        });
        editText2.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                secondFilled = TextUtils.isEmpty(s) ? 0 : 1;
                button.setEnabled(firstFilled == 1 && secondFilled == 1);
            }
        });
    }

    /**
     * Lets each watcher override only afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
