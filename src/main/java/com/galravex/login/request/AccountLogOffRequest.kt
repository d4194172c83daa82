/*
 * Gives the account cancellation endpoint path, resolved against the shared base URL.
 */
package com.galravex.login.request

/**
 * 注销
 */
open class AccountLogOffRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/userCancel"
}
