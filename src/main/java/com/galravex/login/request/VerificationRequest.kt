/*
 * Gives the verifyCodeV3 endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class VerificationRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/verifyCodeV3"
}
