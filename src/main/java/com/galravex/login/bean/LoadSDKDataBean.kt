/*
 * Maps the load answer's buttons map and invoice_h5 string from their JSON keys.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class LoadSDKDataBean {

    /** Which float-menu buttons show, kept as the server sent them. */
    @JsonKey("buttons")
    var buttons: Map<String, Any>? = null

    @JsonKey("invoice_h5")
    var invoice_h5: String? = null
}
