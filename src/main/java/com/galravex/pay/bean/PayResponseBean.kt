/*
 * Holds the fields of a payment response. Each is a nullable String that defaults to empty, so
 * absent values read as empty.
 */
package com.galravex.pay.bean

import com.urlhttp.annotation.JsonKey

data class PayResponseBean(
    var order: String? = "",
    var data: String? = "",
    var url: String? = "",
    var referer: String? = "",
    @JsonKey(value = "mweb_url")
    var mWeb_url: String? = "",
    //订单号
    var order_no: String? = "",
    var status: String? = ""
)
