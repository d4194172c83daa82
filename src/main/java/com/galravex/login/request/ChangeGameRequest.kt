/*
 * Gives the user_play endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class ChangeGameRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/user_play"

}
