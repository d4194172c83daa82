/*
 * A request definition for the token endpoint, made of the appraisal base URL plus a fixed path.
 */
package com.galravex.apm.request;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

/**
 * 获取访问阿里云的Token
 * POST
 */
public class StsTokenRequest extends AbsBaseRequest {

    public static final String PATH = "/api/v1/app/stsToken";

    /**
     * Concatenated once at class initialization, so later changes to appraisalUrl are not
     * reflected here.
     */
    public static final String STS_TOKEN_URL = HttpConstant.appraisalUrl + PATH;

    @Override
    public String setBaseUrl() {
        return HttpConstant.appraisalUrl;
    }

    @Override
    public String setUrl() {
        return PATH;
    }
}
