/*
 * Targets /api/user/yidunCheckSecurity on the same Ali_SECURITY host that AlAntipluginRequest
 * uses; only the path differs between them.
 */
package com.galravex.security.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 * 描述: 网易易盾设备指纹数据校验
 */
class YiDunCheckSecurityRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.Ali_SECURITY
    }

    override fun setUrl(): String {
        return "/api/user/yidunCheckSecurity"
    }
}
