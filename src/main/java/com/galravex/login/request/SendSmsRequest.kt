/*
 * Gives the sendSmsInId endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class SendSmsRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/sendSmsInId"

}
