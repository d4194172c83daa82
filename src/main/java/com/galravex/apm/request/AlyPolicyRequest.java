/*
 * A request definition that targets the appraisal base URL plus a fixed path; TrackRequestHelper
 * posts to it to get the OSS upload policy for crash files.
 */
package com.galravex.apm.request;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

/**
 * 要上传至阿里云的文件账号密码
 * POST
 */
public class AlyPolicyRequest extends AbsBaseRequest {

    public static final String PATH = "/api/v1/app/upolicy";

    @Override
    public String setBaseUrl() {
        return HttpConstant.appraisalUrl;
    }

    @Override
    public String setUrl() {
        return PATH;
    }
}
