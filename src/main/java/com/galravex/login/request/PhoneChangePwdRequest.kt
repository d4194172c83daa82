/*
 * Gives the changePwdByPhone endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class PhoneChangePwdRequest : LoginModuleBaseRequest() {

    override fun setUrl(): String = "/api/user/changePwdByPhone"

}
