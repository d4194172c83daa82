/*
 * Shows short toasts from any thread by posting them to the main looper with the application
 * context.
 */
package com.galravex.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galravex.lib.SDKContextHolder;

public class GMToastUtils {

    public static void show(String msg) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(SDKContextHolder.getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        // Resolves the string on the calling thread before posting.
        show(SDKContextHolder.getApplicationContext().getString(resId));
    }
}
