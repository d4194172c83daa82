/*
 * Gives the v4a userYidunLogin endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class YiDunLoginRequest : LoginModuleBaseRequest() {
    //易盾登录
    override fun setUrl(): String = "/api/user/v4a/userYidunLogin"
}
