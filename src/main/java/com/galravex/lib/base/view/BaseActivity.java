/*
 * Tracks every live activity built on this class in one static list, so clearAllActivity can
 * finish them all at once.
 */
package com.galravex.lib.base.view;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    private static final List<Activity> activityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        activityList.remove(this);
        super.onDestroy();
    }

    public static void clearAllActivity() {
        // Iterates a copy so the list can change, for example through onDestroy, without breaking
        // the loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        // Cleared at once, so the list is empty even before the finished activities reach
        // onDestroy.
        activityList.clear();
    }
}
