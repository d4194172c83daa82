/*
 * Tracks whether the app is in the foreground by counting activities between onStart and onStop.
 * isForeground stays false until register has been called with the Application, and only the
 * started and stopped callbacks do any work.
 */
package com.galravex.lib.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class GMAppUtil {
    public static boolean isForeground = false;
    private static int sStartedCount = 0;

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                sStartedCount++;
                isForeground = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When one activity opens another, the new one starts before the old one stops.
                // The count therefore goes 1, 2, 1 and never reaches 0 during the switch, and only
                // the last stop clears isForeground.
                sStartedCount--;
                isForeground = sStartedCount > 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
