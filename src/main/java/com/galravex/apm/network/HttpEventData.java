/*
 * Collects the fields of one HTTP call into an ordered map as listener callbacks arrive, then
 * posts that map as an "http_request" record. callStart must come first, because it creates the
 * map and the start time, and most other recorders do nothing while the map is null. callEnd or
 * callFailed ends the flow by calling reportData. That either hands the map to ReportDataManager
 * or, for filtered or sampled-out calls, clears and drops it so that later events are ignored.
 */
package com.galravex.apm.network;

import android.util.Base64;

import com.urlhttp.json.JsonConverter;
import com.galravex.apm.ReportDataManager;
import com.galravex.apm.util.TrackLog;
import com.galravex.apm.util.TrackUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 收集http请求的信息，并上报
 */
public class HttpEventData {

    protected static final String CALL_TAG_OK_HTTP = "okHttp";
    protected static final String CALL_TAG_URL_HTTP = "urlHttp";

    private String mCallTag;
    /**
     * 请求对象的参数
     */
    private Map<String, Object> mRequestParams;
    /**
     * 用于okHttp 唯一标志流程的id，区分不同的对象
     */
    private long mCallId;
    /**
     * 开始请求发送的时间，用于计算请求到响应的整个耗时
     */
    private long mStartCallTime;

    protected HttpEventData(String callTag) {
        this.mCallTag = callTag;
    }

    /**
     * Only this constructor sets the call id; the single-argument one leaves it at 0.
     */
    protected HttpEventData(long callId, String callTag) {
        this.mCallId = callId;
        this.mCallTag = callTag;
    }

    /**
     * 请求开始发送
     *
     * @param url  请求地址
     * @param type 请求方式
     */
    protected void callStart(String url, String type, String requestBody) {
        // Wall-clock start in milliseconds; callEnd subtracts it from the end time to get
        // response_time.
        mStartCallTime = System.currentTimeMillis();
        // A fresh map on each callStart, so a reused object begins the new call with no leftover
        // fields.
        mRequestParams = new LinkedHashMap<>();
        mRequestParams.put("url", url);
        mRequestParams.put("method", type);
        // The body is Base64 with NO_WRAP over its UTF-8 bytes, so it stays on one line; for
        // example "ab" becomes "YWI=". A null body is stored as an empty string.
        if (requestBody != null) {
            byte[] encode = Base64.encode(requestBody.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            requestBody = new String(encode);
        } else {
            requestBody = "";
        }
        mRequestParams.put("request_body", requestBody);
    }

    /**
     * 连接服务器成功时，记录服务端的ip
     *
     * @param ip 服务端的ip
     */
    protected void connectEnd(String url, String ip) {
        if (mRequestParams != null) {
            mRequestParams.put("service_ip", ip);
        }
    }

    /**
     * 连接服务失败，记录服务端的ip
     *
     * @param ip 服务端ip
     */
    protected void connectFailed(String url, String ip) {
        if (mRequestParams != null) {
            mRequestParams.put("service_ip", ip);
        }
    }

    /**
     * 请求头发送完成
     *
     * @param headerList 请求头信息
     */
    protected void requestHeadersEnd(String url, Map<String, List<String>> headerList) {
        String headerData;
        // Headers are stored as JSON of name to value list; a null or empty map stores "".
        if (headerList != null && !headerList.isEmpty()) {
            headerData = JsonConverter.objectToJson(headerList);
        } else {
            headerData = "";
        }
        mRequestParams.put("request_header", headerData);
    }

    /**
     * 响应头接收完成
     *
     * @param code 响应码
     */
    protected void responseHeadersEnd(String url, int code) {
        if (mRequestParams != null) {
            mRequestParams.put("status_code", code);
        }
    }

    /**
     * 响应体接收完成
     *
     * @param size 响应体大小
     */
    protected void responseBodyEnd(String url, long size) {
        if (mRequestParams != null) {
            mRequestParams.put("response_size", size);
        }
    }

    /**
     * 请求执行完成
     */
    protected void callEnd(String url) {
        if (mRequestParams != null) {
            // For example, a start at 1000 and an end at 1250 give a response_time of 250.
            long responseTime = System.currentTimeMillis() - mStartCallTime;
            mRequestParams.put("response_time", responseTime);
            reportData();
        }
    }

    /**
     * 请求执行失败
     */
    protected void callFailed(String url) {
        // A failed call is reported without response_time, and with status_code only if response
        // headers had already arrived.
        if (mRequestParams != null) {
            reportData();
        }
    }

    protected long getCallId() {
        return mCallId;
    }

    private void reportData() {
        if (mRequestParams != null && !mRequestParams.isEmpty()) {
            String url = (String) mRequestParams.get("url");
            int statusCode = TrackUtil.getStatusCodeFromMap(mRequestParams);
            // 判断是否在采样范围内
            boolean isNormalNotInSampleRate = HttpEventManager.get().isNotInSampleRateWithNormal(statusCode);
            if (!ReportDataManager.get().reportFilter(url) && !isNormalNotInSampleRate) {
                TrackLog.i("reportData,url=" + url);
                ReportDataManager.get().reportSingleData("http_request", mRequestParams);
            } else {
                // Dropping the map makes every later recorder call on this object a no-op until a
                // new callStart.
                mRequestParams.clear();
                mRequestParams = null;
            }
        }
    }
}
