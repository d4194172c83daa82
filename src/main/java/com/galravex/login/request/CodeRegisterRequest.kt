/*
 * Gives the phoneReg endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class CodeRegisterRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/phoneReg"
}
