/*
 * JSON-mapped holder for a businessId string and an integer switch flag.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

/**
 * 说明: 初始化易盾 Bean
 */
class InitYiDunBean {
    @JsonKey("businessId")
    var businessId: String? = null

    @JsonKey("switch")
    var switch: Int? = 0
}
