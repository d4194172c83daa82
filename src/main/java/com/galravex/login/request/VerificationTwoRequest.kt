/*
 * Gives the verifyCodeV2 endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

class VerificationTwoRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/verifyCodeV2"
}
