/*
 * JSON-mapped holder for a repor_id integer and a times long.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

/**
 * 说明：巨量引擎参数 bean
 */
class JuLiangBean {
    @JsonKey("repor_id")
    var repor_id: Int? = null

    @JsonKey("times")
    var times: Long? = null
}
