/*
 * Gives the modifyPassword path, the same path that SetnewPasswordRequest uses.
 */
package com.galravex.login.request

class SetnewTwoPasswordRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/modifyPassword"
}
