package com.galravex.apm.request;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

/**
 * 计时打点数据上报
 * POST json
 */
public class ReportDataRequest extends AbsBaseRequest {

    /**
     * Built once at class load, so a logstore name stored later by the token response does not
     * change this path.
     */
    public static final String path = "/logstores/" + SDKConstant.INSTANCE.getALIYUN_LOGSTORE_APM() + "/shards/lb";

    @Override
    public String setBaseUrl() {
        return HttpConstant.trackUrl;
    }

    @Override
    public String setUrl() {
        return path;
    }
}
