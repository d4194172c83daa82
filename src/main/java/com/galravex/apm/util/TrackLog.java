/*
 * Writes info messages under the Track_Log tag only after setLogEnable(true); logging is off by
 * default.
 */
package com.galravex.apm.util;

import android.util.Log;

public class TrackLog {
    private static final String TAG = "Track_Log";
    private static boolean sLogEnable = false;

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void i(String msg) {
        if (sLogEnable) {
            Log.i(TAG, msg);
        }
    }
}
