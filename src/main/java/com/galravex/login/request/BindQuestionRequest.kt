/*
 * Gives the bindPhoneByMb endpoint path; unlike most of these paths, it has no /api prefix.
 */
package com.galravex.login.request

class BindQuestionRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/user/bindPhoneByMb"
}
