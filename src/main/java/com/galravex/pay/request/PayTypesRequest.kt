/*
 * Describes the endpoint that lists payment types: path /api/pay/payTypes on the baseURL_pay host.
 */
package com.galravex.pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class PayTypesRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.baseURL_pay
    }

    override fun setUrl(): String {
        return "/api/pay/payTypes"
    }
}
