/*
 * One shared holder for the float menu's button map and a main-looper handler. removeAllMessages
 * drops every pending callback and message on that handler.
 */
package com.galravex.login.widget.floatview;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class FloatPopup {

    private static final FloatPopup INSTANCE = new FloatPopup();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Map<String, Object> mButtons;

    public static FloatPopup getInstance() {
        return INSTANCE;
    }

    public void setButtonShow(Map<String, Object> buttons) {
        mButtons = buttons;
    }

    public Map<String, Object> getButtonShow() {
        return mButtons;
    }

    public void removeAllMessages() {
        // A null token matches everything posted to this handler.
        mHandler.removeCallbacksAndMessages(null);
    }
}
