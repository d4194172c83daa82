/*
 * Builds tracking events, adds shared device, app, user and timing fields, then either stores them
 * or sends them through one TrackRequestHelper. Events of type "http_request" are written to
 * TrackLogSql as JSON while TrackManager reports UNKNOWN or HAS_PERMISSION; in any other status
 * they are sampled by status code and sent at once. Events of every other type are sent at once
 * with no sampling. reportDataFromDB later drains the stored rows: each row passes reportFilter
 * (permission, URL blacklist, one-shot token flag) and sampling, the table is cleared, and the
 * kept rows go out as one batch.
 */
package com.galravex.apm;

import android.text.TextUtils;
import android.util.Log;

import com.urlhttp.json.JsonConverter;
import com.galravex.apm.bean.TrackOptions;
import com.galravex.apm.network.HttpEventManager;
import com.galravex.apm.request.StsTokenRequest;
import com.galravex.apm.request.TrackRequestHelper;
import com.galravex.apm.util.Constants;
import com.galravex.apm.util.TrackLog;
import com.galravex.apm.util.TrackUtil;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.track.TrackLogEntity;
import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.util.GMAppUtil;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportDataManager {
    /**
     * One-shot flag read by reportFilter: while true, the next URL equal to the STS token URL is
     * dropped and the flag is reset, so later requests to that URL pass.
     */
    public boolean mIsRefreshToken = false;
    private final TrackRequestHelper mTrackRequestHelper = new TrackRequestHelper();
    /**
     * URL fragments that exclude a request; checkBlackList matches them as substrings anywhere in
     * the URL.
     */
    private List<String> mBlackListUrls;

    private ReportDataManager() {
        addBlackListUrl("log.aliyuncs.com");
        addBlackListUrl("/api/v1/app/stsToken");
        addBlackListUrl("/api/v1/app/upolicy");
    }

    /**
     * The holder class is initialised only on first access to get(), and JVM class initialisation
     * makes that creation happen once across threads.
     */
    private static final class InstanceHolder {
        private static final ReportDataManager instance = new ReportDataManager();
    }

    public void startStsTokenRequest() {
        mTrackRequestHelper.startStsTokenRequest();
    }

    public void reportSingleData(String eventType, Map<String, Object> eventContent) {
        reportSingleData(eventType, eventContent, null);
    }

    /**
     * LinkedHashMap keeps insertion order, so event_type and event_content come before the shared
     * fields in the serialised JSON.
     */
    public void reportSingleData(String eventType, Map<String, Object> eventContent, TrackRequestHelper.UploadTrackCallBack callBack) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("event_type", eventType);
        params.put("event_content", eventContent);

        addBasicParams(params);

        boolean isSave = false;
        Constants.InitStatus initStatus = TrackManager.initStatus();
        // An HTTP event is buffered while status is UNKNOWN or HAS_PERMISSION; in DONE or
        // NO_PERMISSION it falls through to sampling below.
        if ("http_request".equals(eventType) && (initStatus == Constants.InitStatus.UNKNOWN || initStatus == Constants.InitStatus.HAS_PERMISSION)) {
            isSave = true;
        }

        if (isSave) {
            String json = JsonConverter.objectToJson(params);
            TrackLogSql.INSTANCE.insert(json);
            // Returning here means a buffered event is never sampled or sent on this call;
            // reportDataFromDB handles it later.
            return;
        }
        boolean isReport = true;
        if ("http_request".equals(eventType)) {
            // Only HTTP events are sampled, keyed on the status code taken from the event content.
            isReport = HttpEventManager.get().isInSampleRateWithCode(TrackUtil.getStatusCodeFromMap(eventContent));
        }
        if (isReport) {
            mTrackRequestHelper.reportSingleData(params, callBack);
        }
    }

    public void reportDataFromDB() {
        List<TrackLogEntity> trackLogEntities = TrackLogSql.INSTANCE.query();
        if (trackLogEntities == null || trackLogEntities.isEmpty()) {
            return;
        }

        List<String> bodyList = new ArrayList<>();
        for (TrackLogEntity entity : trackLogEntities) {
            String paramJson = entity.getParamJson();
            // parseFromJson yields {statusCode, url}; when it returns null the row is judged with
            // code 0 and a null URL, which the blacklist never matches.
            Object[] objects = TrackUtil.parseFromJson(paramJson);
            int statusCode = 0;
            String url = null;
            if (objects != null) {
                statusCode = (int) objects[0];
                url = (String) objects[1];
            }
            boolean isFilter = reportFilter(url);
            if (!isFilter && HttpEventManager.get().isInSampleRateWithCode(statusCode)) {
                bodyList.add(paramJson);
                TrackLog.i("db可上报：" + entity);
            } else {
                TrackLog.i("db被过滤：" + entity);
            }
        }
        // Called after the loop whatever the outcome, so rows dropped by the filter or by sampling
        // are discarded along with the kept ones, and the table is cleared before the batch upload
        // starts.
        TrackLogSql.INSTANCE.delete();
        if (!bodyList.isEmpty()) {
            mTrackRequestHelper.reportMultiData(bodyList);
        }
    }

    public void deleteAllDataForDB() {
        TrackLogSql.INSTANCE.delete();
    }

    /**
     * 返回 true 表示该 url 不上报。
     */
    public boolean reportFilter(String url) {
        // The checks run in order: no permission, then blacklist, then the one-shot token flag,
        // which is cleared only when the earlier checks do not return first.
        if (TrackManager.initStatus() == Constants.InitStatus.NO_PERMISSION) {
            Log.i("Track_Log", "没有性能监控模块权限,url=" + url);
            return true;
        }
        if (checkBlackList(url)) {
            return true;
        }
        if (StsTokenRequest.STS_TOKEN_URL.equals(url) && mIsRefreshToken) {
            mIsRefreshToken = false;
            return true;
        }
        return false;
    }

    private void addBasicParams(Map<String, Object> trackData) {
        if (trackData == null) {
            trackData = new LinkedHashMap<>();
        }
        trackData.put("device", DeviceInfoConstant.getDeviceInfoV2(SDKContextHolder.getApplicationContext()));
        trackData.put("sdk_ver", SDKConstant.VERSION_NAME);
        trackData.put("app_ver", GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext()));
        trackData.put("appid", SDKConstant.INSTANCE.getSDK_APP_ID());
        String sdkChannel = SDKConstant.INSTANCE.getSDK_CHANNEL();
        // Only an empty channel is left out; a null channel fails this test and is stored as a
        // null value.
        if (!"".equals(sdkChannel)) {
            trackData.put("channel", SDKConstant.INSTANCE.getSDK_CHANNEL());
        }
        trackData.put("app_package", HttpConstant.SDK_PACK_NAME);

        TrackOptions options = TrackManager.getTrackOptions();
        String userId = "";
        String serverId = "";
        if (options != null) {
            // A missing options object gives "" for both IDs, while an options object with an
            // empty or null field gives the literal string "null".
            userId = toNullString(options.userId);
            serverId = toNullString(options.serverId);
        }
        trackData.put("user_id", userId);
        trackData.put("server_id", serverId);

        boolean foreground = GMAppUtil.isForeground;
        trackData.put("is_front", foreground ? 1 : 0);
        // Whole seconds since TrackManager.preInit, e.g. 125900 ms elapsed gives 125; with start
        // time 0 (never set, or reset by exit) this is seconds since the epoch.
        long useTime = (System.currentTimeMillis() - TrackManager.getStartSDKTime()) / 1000;
        trackData.put("use_time", useTime);
    }

    private String toNullString(String str) {
        return TextUtils.isEmpty(str) ? "null" : str;
    }

    private void addBlackListUrl(String url) {
        if (mBlackListUrls == null) {
            mBlackListUrls = new ArrayList<>();
        }
        mBlackListUrls.add(url);
    }

    /**
     * 检查url是否为黑名单
     */
    private boolean checkBlackList(String url) {
        // A null or empty URL is never blacklisted; the first fragment found in the URL ends the
        // scan.
        if (mBlackListUrls != null && !mBlackListUrls.isEmpty() && !TextUtils.isEmpty(url)) {
            for (String blackListUrl : mBlackListUrls) {
                if (url.contains(blackListUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void release() {

    }

    public static ReportDataManager get() {
        return InstanceHolder.instance;
    }
}
