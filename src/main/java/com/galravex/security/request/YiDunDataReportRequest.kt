/*
 * Describes the risk check at /api/user/cheatDetection/checkRisk, sent to baseURL rather than the
 * Ali_SECURITY host.
 */
package com.galravex.security.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class YiDunDataReportRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.baseURL
    }

    override fun setUrl(): String {
        return "/api/user/cheatDetection/checkRisk"
    }
}
