/*
 * Gives the changePwdByMb endpoint path; unlike most of these paths, it has no /api prefix.
 */
package com.galravex.login.request

class QuestionChangeRequest : LoginModuleBaseRequest() {
    override fun setUrl(): String = "/user/changePwdByMb"
}
