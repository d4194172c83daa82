/*
 * Gives the v4a loginv2 path; CodeLoginRequest subclasses it and overrides that path.
 */
package com.galravex.login.request

open class LoginRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/v4a/loginv2"

}
