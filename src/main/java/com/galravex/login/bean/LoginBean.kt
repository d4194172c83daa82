/*
 * Holds the data of a login response, each field bound to a JSON key with @JsonKey. LoginModel
 * saves uid, token, userName, mobile, ageStatus and the two chat fields to LoginSp. It also hands
 * user_cancel to SDKLoginManager and skips that save when SDKLoginManager then reports 1.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey
import java.io.Serializable

/**
 * 说明: 登录Bean
 */
class LoginBean : Serializable {

    @JsonKey("is_first_login")
    var is_first_login: Boolean? = false// 是否是首次登陆

    @JsonKey("token")
    var token: String? = null

    @JsonKey("uid")
    var uid: String? = null

    @JsonKey("mobile")
    var mobile: String? = null

    @JsonKey("open_chat_service")
    var open_chat_service: Int = 0//1 打开 0 关闭

    @JsonKey("chat_service")
    var chat_service: String? = null//与 open_chat_service 一致处理。

    @JsonKey("type")
    var type = 1//类型 1.手机号框灰色 2.全灰色 3.全灰色只能点击绑定手机号 4.可以点击手机号（已绑定）
    /**
     * 是否从注册页面登录进入
     */
    var reigster = 0

    @JsonKey("user_auth")
    var userAuth: String? = null


    @JsonKey("username")
    var userName: String? = null

    @JsonKey("age_status")
    var ageStatus: Int? = 0

    @JsonKey("bind_phone")
    var bind_phone: Int? = 0
    /**  0   账号注销成功  1   冷静期内，需要弹窗拦截 */

    @JsonKey("user_cancel")
    var user_cancel: Int? = 0
}
