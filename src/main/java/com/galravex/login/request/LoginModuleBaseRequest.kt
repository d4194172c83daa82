/*
 * Root of the login module's requests: it fixes their base URL to HttpConstant.baseURL, and each
 * subclass supplies only its path.
 */
package com.galravex.login.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

abstract class LoginModuleBaseRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String = HttpConstant.baseURL

}
