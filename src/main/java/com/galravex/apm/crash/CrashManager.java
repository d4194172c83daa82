/*
 * Configures xCrash to record Java, native and ANR crashes as tombstone files in the app's crash
 * directory, and later hands those files on for upload. The singleton's init must run first so
 * that xCrash is set up; its callbacks only log. uploadCrashLog collects every stored tombstone
 * and passes the batch to TrackRequestHelper.alyPolicyRequest, and deleteLocalCrashLog removes a
 * single file through TombstoneManager.
 */
package com.galravex.apm.crash;

import xcrash.ICrashCallback;
import xcrash.TombstoneManager;
import xcrash.XCrash;
import com.galravex.apm.request.TrackRequestHelper;
import com.galravex.apm.util.TrackLog;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;

import java.io.File;

public class CrashManager {
    /**
     * Each CrashManager holds its own TrackRequestHelper, separate from the one in
     * ReportDataManager.
     */
    private TrackRequestHelper mTrackRequestHelper = new TrackRequestHelper();
    private JavaCrashHandler mJavaCrashHandler;

    /**
     * Prefix added to every message sent through log.
     */
    protected final static String TAG = "gmCrash--";

    private static final class Holder {
        private static final CrashManager instance = new CrashManager();
    }

    private CrashManager() {
    }

    public static CrashManager get() {
        return Holder.instance;
    }

    public void init() {
        initXCrash();
    }


    private void initXCrash() {
        XCrash.InitParameters initParameters = new XCrash.InitParameters();

        XCrashCallBack callBack = new XCrashCallBack();
        // With each rethrow flag true, the crash still goes on to the previously installed
        // handling after xCrash writes its record. Each type keeps at most 10 log files, network
        // and file-descriptor dumps are off, and old files are maintained 1000 ms after init.
        initParameters.setJavaRethrow(true)
                .setJavaCallback(callBack)
                .setJavaLogCountMax(10)
                .setJavaDumpAllThreadsCountMax(10)
                .setJavaDumpNetworkInfo(false)
                .setJavaDumpFds(false)
                .setNativeRethrow(true)
                .setNativeCallback(callBack)
                .setNativeLogCountMax(10)
                .setNativeDumpAllThreadsCountMax(10)
                .setNativeDumpNetwork(false)
                .setNativeDumpFds(false)
                .setAnrRethrow(true)
                .setAnrFastCallback(new XCrashANRFastCallBack())
                .setAnrCallback(callBack)
                .setAnrLogCountMax(10)
                .setAnrDumpNetwork(false)
                .setAnrDumpFds(false)
                .setLogFileMaintainDelayMs(1000)
                .setLogDir(getLogFilesDir())
                .setAppVersion(GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext()));
        XCrash.init(SDKContextHolder.getApplicationContext(), initParameters);
    }

    /**
     * One instance is shared by the Java, native and ANR callbacks; it only logs the path and
     * emergency text, with "(null)" for missing values.
     */
    private static class XCrashCallBack implements ICrashCallback {
        @Override
        public void onCrash(String logPath, String emergency) throws Exception {
            log("crashCallBack,log path: " + (logPath == null ? "(null)" : logPath) + ", emergency: " + (emergency == null ? "(null)" : emergency));
        }
    }

    /**
     * The fast ANR callback is separate from the full ANR callback and likewise only logs.
     */
    private static class XCrashANRFastCallBack implements ICrashCallback {
        @Override
        public void onCrash(String logPath, String emergency) throws Exception {
            log("crashANRFastCallBack,log path: " + (logPath == null ? "(null)" : logPath) + ", emergency: " + (emergency == null ? "(null)" : emergency));
        }
    }

    public void uploadCrashLog() {
        File[] allTombstones = TombstoneManager.getAllTombstones();
        // No request is made when there are no tombstones.
        if (allTombstones.length > 0) {
            mTrackRequestHelper.alyPolicyRequest(allTombstones);
        }
    }

    public void deleteLocalCrashLog(File tombstoneFile) {
        if (tombstoneFile == null) {
            return;
        }
        log("deleteLocalCrashLog:" + tombstoneFile.getAbsolutePath());
        TombstoneManager.deleteTombstone(tombstoneFile);
    }

    private String getLogFilesDir() {
        // getExternalFilesDir returns null when external storage is unavailable; the fallback is
        // the internal files root itself, not a "crash" subfolder.
        File dir = SDKContextHolder.getApplicationContext().getExternalFilesDir("crash");
        if (dir == null) {
            dir = SDKContextHolder.getApplicationContext().getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static void log(String msg) {
        TrackLog.i(TAG + msg);
    }
}
