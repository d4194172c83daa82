package com.galravex.apm.request;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

/**
 * 计时打点数据上报
 * POST json
 */
public class ReportDataRequest extends AbsBaseRequest {

    @Override
    public String setBaseUrl() {
        return HttpConstant.trackUrl;
    }

    /**
     * Built on each send, so the logstore name that the latest token response stored is used.
     */
    @Override
    public String setUrl() {
        return "/logstores/" + SDKConstant.INSTANCE.getALIYUN_LOGSTORE_APM() + "/shards/lb";
    }
}
