/*
 * Holds the tracking module's process-wide state in statics: start time, user options and an init
 * status that ReportDataManager reads to choose between buffering, direct sending and filtering.
 * preInit records the start time used for use_time, so it should run before events are reported.
 * init marks permission, fixes the sampling decision and starts the token request; noPermission
 * marks the opposite and clears the buffered rows. exit reverses init and returns the status to
 * UNKNOWN.
 */
package com.galravex.apm;

import com.galravex.apm.bean.TrackOptions;
import com.galravex.apm.network.HttpEventManager;
import com.galravex.apm.network.OKHttpListener;
import com.galravex.apm.network.URLHttpListener;
import com.galravex.apm.util.Constants;
import com.galravex.apm.util.TrackLog;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.DeviceInfoConstant;

import okhttp3.EventListener;

public class TrackManager {
    private static TrackOptions mTrackOptions;
    private static long mStartSDKTime;

    /**
     * Starts as UNKNOWN, so HTTP events are buffered until the status changes.
     */
    private static Constants.InitStatus mInitStatus = Constants.InitStatus.UNKNOWN;

    public static void preInit() {
        mStartSDKTime = System.currentTimeMillis();
        DeviceInfoConstant.initCPUUtil();
    }

    public static void init(int sampleRatePercent) {
        // Only DONE stops a repeat call; calling init again while HAS_PERMISSION redoes the
        // sampling decision and the token request.
        if (mInitStatus == Constants.InitStatus.DONE) {
            return;
        }
        mInitStatus = Constants.InitStatus.HAS_PERMISSION;
        DeviceInfoConstant.initBatteryUtil(SDKContextHolder.getApplicationContext());
        HttpEventManager.get().decideIsInSampleRate(sampleRatePercent);
        ReportDataManager.get().startStsTokenRequest();
    }

    public static void noPermission() {
        mInitStatus = Constants.InitStatus.NO_PERMISSION;
        // Buffered rows are cleared because reportFilter drops every row while NO_PERMISSION
        // holds.
        ReportDataManager.get().deleteAllDataForDB();
    }

    public static void setTrackOptions(TrackOptions options) {
        TrackManager.mTrackOptions = options;
    }

    public static EventListener.Factory getOkHttpListener() {
        return OKHttpListener.get();
    }

    public static com.urlhttp.EventListener.Factory getURLHttpListener() {
        return URLHttpListener.get();
    }

    public static void setLogEnable(boolean isDebug) {
        TrackLog.setLogEnable(isDebug);
    }

    public static void exit() {
        DeviceInfoConstant.unRegisterBatteryUtil();
        ReportDataManager.get().release();
        mStartSDKTime = 0;
        HttpEventManager.get().setInSampleRate(false);
        // Back to UNKNOWN, so HTTP events are buffered again until the next init.
        mInitStatus = Constants.InitStatus.UNKNOWN;
    }

    protected static long getStartSDKTime() {
        return mStartSDKTime;
    }

    public static Constants.InitStatus initStatus() {
        return mInitStatus;
    }

    protected static TrackOptions getTrackOptions() {
        return mTrackOptions;
    }

    /**
     * The only shown way to reach DONE, after which init returns immediately and HTTP events are
     * no longer buffered.
     */
    public static void setInitStatus(Constants.InitStatus status) {
        TrackManager.mInitStatus = status;
    }

    private TrackManager() {
    }

    private static final class InstanceHolder {
        private static final TrackManager instance = new TrackManager();
    }

}
