/*
 * Gives the boxLogin endpoint path; the class is open so it can be subclassed.
 */
package com.galravex.login.request

open class BoxTokenRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/boxLogin"

}
