/*
 * Gives the modifyPassword path, the same path that SetnewTwoPasswordRequest uses.
 */
package com.galravex.login.request

class SetnewPasswordRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/modifyPassword"
}
