/*
 * Gives the initialization endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class InitYiDunRequest : LoginModuleBaseRequest() {
    //易盾初始化
    override fun setUrl(): String = "/api/user/initYidun"
}
