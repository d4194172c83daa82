/*
 * Drives account deletion in two steps: an identity check with a name and id number, then the
 * log-off request itself. Both request objects are created once with the presenter and reused, so
 * each call sets its callback on the shared request again before posting. Results go to the view
 * when one is present. A success response that is null is dropped without telling the view.
 */
package com.galravex.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.AccountLogOffBean
import com.galravex.login.interfaces.IAccountLogOffView
import com.galravex.login.request.AccountLogOffRequest
import com.galravex.login.request.IdentityAuthenRequest

class AccountLogOffPresenter : BaseMvpPresenter<IAccountLogOffView?>() {

    private val checkIdentityRequest: IdentityAuthenRequest = IdentityAuthenRequest()

    private val accountLogOffRequest: AccountLogOffRequest = AccountLogOffRequest()

    fun checkIdentity(idStr: String, nameStr: String) {
        val map = mutableMapOf<String, Any>()
        map["name"] = nameStr
        // The name and idcard keys are the only parameters sent for the check.
        map["idcard"] = idStr
        checkIdentityRequest.setCallBack(object :
            AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                if (data != null) {
                    // view is nullable, so the result is skipped when no view is present.
                    view?.identityCheckSuccess(data)
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                view?.identityCheckError(data)
            }

        })
        checkIdentityRequest.sendPostRequest(map)
    }

    fun accountLogOff() {
        accountLogOffRequest.setCallBack(object :
            AbsBaseRequest.CallBack<ResponseBean<AccountLogOffBean>>() {
            override fun onRequestSuccess(data: ResponseBean<AccountLogOffBean>?) {
                if (data != null) {
                    view?.accountLogOffSuccess(data)
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                view?.accountLogOffError(data)
            }

        })
        // The log-off request carries no parameters of its own; an empty map is posted.
        accountLogOffRequest.sendPostRequest(mutableMapOf<String, Any>())
    }

}
