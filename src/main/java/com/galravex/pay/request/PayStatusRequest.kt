/*
 * Describes the payment-result query endpoint: path /api/pay/payResult on the fixed baseURL_pay
 * host.
 */
package com.galravex.pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class PayStatusRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.baseURL_pay
    }

    override fun setUrl(): String {
        return "/api/pay/payResult"
    }
}
