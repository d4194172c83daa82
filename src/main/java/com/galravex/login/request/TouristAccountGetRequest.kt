/*
 * Gives the guestReg endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

/**
 * 游客获取账号
 */
class TouristAccountGetRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/guestReg"
}
