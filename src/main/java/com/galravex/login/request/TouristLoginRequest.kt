/*
 * Gives the yk_register endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

/**
 * 游客登录
 */
class TouristLoginRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/yk_register"
}
