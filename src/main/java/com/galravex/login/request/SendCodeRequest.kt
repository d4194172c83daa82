/*
 * Gives the sendsms endpoint path, which differs from SendSmsTwoRequest's path only in letter
 * case.
 */
package com.galravex.login.request

class SendCodeRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/sendsms"

}
