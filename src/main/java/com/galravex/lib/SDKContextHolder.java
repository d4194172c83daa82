/*
 * Keeps the application context for the whole SDK. init must run before SdkDbHelper or any request
 * needs the context; it also fills HttpConstant.SDK_PACK_NAME and registers the Application with
 * GMAppUtil.
 */
package com.galravex.lib;

import android.app.Application;
import android.content.Context;

import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.util.GMAppUtil;

public class SDKContextHolder {
    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept, not the one passed in, so a passed Activity isn't held
        // by this static field.
        sContext = context.getApplicationContext();
        HttpConstant.SDK_PACK_NAME = sContext.getPackageName();
        if (sContext instanceof Application) {
            GMAppUtil.register((Application) sContext);
        }
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }
}
