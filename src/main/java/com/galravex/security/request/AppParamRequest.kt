/*
 * Describes the app-parameter fetch at /api/user/appParam on the general baseURL host, not a pay
 * or security host.
 */
package com.galravex.security.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class AppParamRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.baseURL
    }

    override fun setUrl(): String {
        return "/api/user/appParam"
    }
}
