/*
 * View and presenter contract for password login. The presenter logs in, registers by key and
 * lists saved accounts. The view shows the account dropdown, results, a verify message and a
 * fetched account.
 */
package com.galravex.login.interfaces

import com.galravex.lib.db.login.PasswordLoginBean
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

interface IPasswordLoginContract {

    interface IView {
        fun showAccountDropDownList(show: Boolean)
        fun loginSuccess(data: ResponseBean<LoginBean>)
        fun loginError(data: ResponseBean<*>)
        fun loginVerify(msg: String)
        fun getAccountSuccess(account: String?, password: String?)
        fun getAccountDefeat()
    }

    interface IPresenter {
        fun gotoLogin(account: String, password: String, device_Id: String, is_cancel: Int)
        fun keyRegister()
        fun getLoginAccount(): MutableList<PasswordLoginBean>
    }
}
