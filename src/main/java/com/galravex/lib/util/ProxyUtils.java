/*
 * Looks up layout, view id and string resources by name in the context's own package.
 */
package com.galravex.lib.util;

import android.content.Context;

public class ProxyUtils {

    public static int getLayout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getControl(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getString(Context context, String name) {
        return getId(context, name, "string");
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
