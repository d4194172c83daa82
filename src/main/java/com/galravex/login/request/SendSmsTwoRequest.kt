/*
 * Gives the sendSms endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class SendSmsTwoRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/sendSms"
}
