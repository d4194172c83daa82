/*
 * Bridges the urlhttp library's call events to one HttpEventData per call, tagged urlHttp and with
 * no call id. The factory skips filtered URLs. Each callback calls super and then forwards the
 * request URL with the method and body, headers, status code, body size, or the end or failure
 * that triggers reporting. No connect events are forwarded, so no server IP is recorded through
 * this listener.
 */
package com.galravex.apm.network;

import com.urlhttp.Call;
import com.urlhttp.EventListener;
import com.urlhttp.Request;
import com.urlhttp.RequestBody;
import com.urlhttp.Response;
import com.galravex.apm.ReportDataManager;

/**
 * 收集urlHttp请求的信息，并上报
 */
public class URLHttpListener extends EventListener {


    private HttpEventData mHttpEventData;

    public static EventListener.Factory get() {
        return new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                boolean isFiltrationUrl = ReportDataManager.get().reportFilter(call.getRequest().httpUrl.url);
                if (isFiltrationUrl) {
                    // Filtered URLs get null rather than a listener, so no data object is created
                    // for them.
                    return null;
                }
                return new URLHttpListener();
            }
        };
    }

    public URLHttpListener() {
        mHttpEventData = new HttpEventData(HttpEventData.CALL_TAG_URL_HTTP);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.getRequest();
        RequestBody requestBody = request.requestBody;
        // Body text comes from the library's bodyString and is Base64-encoded later by
        // HttpEventData; a missing body stays "".
        String body = "";
        if (requestBody != null) {
            body = requestBody.bodyString();
        }
        mHttpEventData.callStart(request.httpUrl.url, request.method, body);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        mHttpEventData.requestHeadersEnd(request.httpUrl.url, request.headers);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        mHttpEventData.responseHeadersEnd(call.getRequest().httpUrl.url, response.code);
    }

    @Override
    public void responseBodyEnd(Call call, long size) {
        super.responseBodyEnd(call, size);
        mHttpEventData.responseBodyEnd(call.getRequest().httpUrl.url, size);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        mHttpEventData.callEnd(call.getRequest().httpUrl.url);
    }

    @Override
    public void callFailed(Call call, Throwable t) {
        super.callFailed(call, t);
        mHttpEventData.callFailed(call.getRequest().httpUrl.url);
    }
}
