/*
 * Extends LoginRequest and replaces only its path with the v4a phoneLogin path.
 */
package com.galravex.login.request

class CodeLoginRequest : LoginRequest() {
    override fun setUrl(): String = "/api/user/v4a/phoneLogin"
}
