/*
 * Gives the cheackAuthentication endpoint path; the class is open so it can be subclassed.
 */
package com.galravex.login.request

open class IdentityAuthenRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/cheackAuthentication"

}
