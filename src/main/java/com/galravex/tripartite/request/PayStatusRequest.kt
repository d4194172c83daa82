/*
 * Names a payment-result request's endpoint by overriding AbsBaseRequest's base-URL and path hooks
 * with the pay host and result path.
 */
package com.galravex.tripartite.request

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
