/*
 * Gives the forgetPasswordV3 endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class ChangePassWordRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/forgetPasswordV3"
}
