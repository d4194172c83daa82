/*
 * Drives a password login screen: it loads saved accounts from PasswordLoginSql, tells the view
 * whether to offer a drop-down of them, and forwards login and one-key account requests to
 * LoginModel and KeyRegisterModel. initBeforeView must run before initAfterView, because the
 * drop-down choice reads the list that initBeforeView fills. gotoLogin keeps the typed credentials
 * in fields so that the shared LoginModel success callback can save them later.
 */
package com.galravex.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.db.login.PasswordLoginBean
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import com.galravex.login.bean.TouristAccountBean
import com.galravex.login.interfaces.IPasswordLoginContract
import com.galravex.login.model.KeyRegisterModel
import com.galravex.login.model.LoginModel
import com.galravex.login.sp.AccountSp

internal class PasswordLoginPresenter : BaseMvpPresenter<IPasswordLoginContract.IView>(),
    IPasswordLoginContract.IPresenter {

    private val mLoginModel = LoginModel()
    private val mKeyRegisterModel = KeyRegisterModel()

    /**
     * Filled once from the database; getLoginAccount returns this same list rather than a copy, so
     * a caller's edits change it here too.
     */
    private val mLoginAccountList: MutableList<PasswordLoginBean> = mutableListOf()
    /**
     * Set by gotoLogin and read later by the success callback; a second login sent before the
     * first one answers overwrites them.
     */
    private var mAccount: String? = null
    private var mPassword: String? = null
    private var device_id: String? = null

    override fun initBeforeView() {
        val passwordLoginBeans = PasswordLoginSql.query()
        if (passwordLoginBeans.isNotEmpty()) {
            mLoginAccountList.addAll(passwordLoginBeans)
        }
    }

    override fun initAfterView() {
        if (mLoginAccountList.size > 0) {
            if (isViewAttached) view.showAccountDropDownList(true)
        } else {
            if (isViewAttached) view.showAccountDropDownList(false)
        }

        // Every view call is guarded by isViewAttached, while the failure toasts still show after
        // the view has detached.
        mLoginModel.setCallback(object : LoginModel.ICallback {
            override fun loginSuccess(data: ResponseBean<LoginBean>) {
                if (isViewAttached) view.loginSuccess(data)
                val accountLogOffing = SDKLoginManager.getAccountLogOffing()
                // Credentials are stored only when the log-off flag is null or any value other
                // than 1, and only when both strings are non-empty.
                if (accountLogOffing == null || accountLogOffing != 1) {
                    //保存账号密码
                    if (!mAccount.isNullOrEmpty() && !mPassword.isNullOrEmpty()) {
                        AccountSp.saveAccountInfo(mAccount, mPassword)
                        SavePasswordLoginAccount.saveAccount(mAccount!!, mPassword!!)
                    }
                }
            }

            override fun loginDefeat(data: ResponseBean<*>) {
                if (isViewAttached) view.loginError(data)
                GMToastUtils.show(data.msg)
            }

            override fun loginVerify(msg: String) {
                if (isViewAttached) view.loginVerify(msg)
            }
        })

        // A successful one-key registration passes the generated account and password straight to
        // the view.
        mKeyRegisterModel.setCallback(object : KeyRegisterModel.ICallback {
            override fun getAccountSuccess(data: ResponseBean<TouristAccountBean>) {
                if (isViewAttached) view.getAccountSuccess(
                    data.data.account,
                    data.data.password
                )
            }

            override fun getAccountDefeat(data: ResponseBean<*>) {
                if (isViewAttached) view.getAccountDefeat()
                GMToastUtils.show(data.msg)
            }
        })


    }

    override fun gotoLogin(account: String, password: String, device_Id: String, is_cancel: Int) {
        val map = mutableMapOf<String, Any?>()
        map["username"] = account
        map["password"] = password
        map["device_id"] = device_Id
        map["is_cancel"] = is_cancel
        // The credentials are saved before the request is sent, so they are already set when the
        // success callback reads them.
        mAccount = account
        mPassword = password
        device_id = device_Id
        mLoginModel.sendLoginRequest(map)
    }

    override fun keyRegister() {
        mKeyRegisterModel.getAccountRequest()
    }

    override fun getLoginAccount(): MutableList<PasswordLoginBean> {
        return mLoginAccountList
    }

}
