/*
 * Gives the loadSdkData endpoint path; the class is open so it can be subclassed.
 */
package com.galravex.login.request

open class LoadSDKDataRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/user/loadSdkData"
}
