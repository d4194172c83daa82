/*
 * Gives the changePwd endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class ChangePwdRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/changePwd"
}
