/*
 * Describes the order-creation endpoint, whose host depends on PayWayConstants.PAY_TYPE at the
 * moment setBaseUrl runs.
 */
package com.galravex.pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.pay.utils.PayWayConstants

class PayRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        // Values 24 and 22 pick baseURL_union_pay; all others pick baseURL_pay.
        return if (PayWayConstants.PAY_TYPE == 24 || PayWayConstants.PAY_TYPE == 22) HttpConstant.baseURL_union_pay else HttpConstant.baseURL_pay
    }

    override fun setUrl(): String {
        return "/api/pay/orderCreate"
    }
}
