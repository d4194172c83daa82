/*
 * Gives the v4a checkToken endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class CheckTokenRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/v4a/checkToken"

}
