/*
 * Gives the reg endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class RegisterRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/reg"

}
