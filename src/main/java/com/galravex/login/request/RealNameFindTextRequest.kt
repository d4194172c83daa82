/*
 * Gives the findAntiText path, which sits under /api/data, not /api/user.
 */
package com.galravex.login.request

class RealNameFindTextRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/api/data/findAntiText"
}
