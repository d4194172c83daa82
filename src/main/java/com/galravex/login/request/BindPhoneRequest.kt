/*
 * Gives the phone-binding endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class BindPhoneRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/bindPhone"
}
