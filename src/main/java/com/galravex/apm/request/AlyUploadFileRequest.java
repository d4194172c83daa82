/*
 * An upload target whose whole address is the base URL given to setBaseUrl, with an empty path, so
 * setBaseUrl must be called before sending.
 */
package com.galravex.apm.request;

import com.galravex.lib.network.net.AbsBaseRequest;

/**
 * 上传崩溃日志至阿里云
 * POST
 */
public class AlyUploadFileRequest extends AbsBaseRequest {

    private String mBaseUrl;

    @Override
    public String setBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    @Override
    public String setUrl() {
        return "";
    }
}
