/*
 * Gives the editBindingPhone endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class ChangePhoneRequest2 : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/editBindingPhone"
}
