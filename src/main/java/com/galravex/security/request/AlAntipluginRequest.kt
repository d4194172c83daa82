/*
 * Points the security check call at /api/user/checkSecurity on the Ali_SECURITY host, which
 * YiDunCheckSecurityRequest shares.
 */
package com.galravex.security.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 * 阿里安全环境检测请求
 */
class AlAntipluginRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.Ali_SECURITY
    }

    override fun setUrl(): String {
        return "/api/user/checkSecurity"
    }
}
