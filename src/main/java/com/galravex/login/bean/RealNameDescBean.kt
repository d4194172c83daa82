/*
 * Maps the single JSON field str, which is null when the answer lacks it.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class RealNameDescBean {

    @JsonKey("str")
    var str: String? = null
}
