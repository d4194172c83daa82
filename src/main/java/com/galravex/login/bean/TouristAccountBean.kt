/*
 * Maps an account and password pair; each is null when absent.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class TouristAccountBean {

    @JsonKey("account")
    var account: String? = null

    @JsonKey("password")
    var password: String? = null
}
