/*
 * Collects device facts for event payloads. initCPUUtil caches the core count and first ABI,
 * initBatteryUtil keeps the battery level current from battery broadcasts, and getDeviceInfoV2
 * puts these with build fields into one ordered map. Read before the init calls, the values are 0
 * cores, an empty ABI and battery -1.
 */
package com.galravex.lib.constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceInfoConstant {
    private static int sCpuCores;
    private static String sCpuAbi = "";
    /**
     * -1 means unknown: before any broadcast, or when a broadcast lacks a level or has a scale of
     * zero or less.
     */
    private static int sBatteryLevel = -1;
    private static Context sBatteryContext;
    private static BroadcastReceiver sBatteryReceiver;

    public static void initCPUUtil() {
        sCpuCores = Runtime.getRuntime().availableProcessors();
        sCpuAbi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static void initBatteryUtil(Context context) {
        Context appContext = context.getApplicationContext();
        // Registers at most once per application context; calling again with the same context does
        // nothing.
        if (sBatteryReceiver != null && sBatteryContext == appContext) {
            return;
        }
        sBatteryContext = appContext;
        sBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Percent by integer division, for example level 37 of scale 50 gives 74.
                sBatteryLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering.
        appContext.registerReceiver(sBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static void unRegisterBatteryUtil() {
        if (sBatteryReceiver != null) {
            sBatteryContext.unregisterReceiver(sBatteryReceiver);
            sBatteryReceiver = null;
            sBatteryContext = null;
        }
    }

    public static Map<String, Object> getDeviceInfoV2(Context context) {
        // LinkedHashMap keeps the insertion order of the keys in the output.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_ver", Build.VERSION.RELEASE);
        info.put("cpu_cores", sCpuCores);
        info.put("cpu_abi", sCpuAbi);
        info.put("battery", sBatteryLevel);
        return info;
    }
}
