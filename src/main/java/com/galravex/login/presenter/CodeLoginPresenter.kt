/*
 * Handles login by phone and verification code. gotoLogin packs phone, code and is_cancel into a
 * map for LoginModel, and the result comes back through the listener registered in initAfterView.
 * A success goes to the view if attached and shows a toast unless SDKLoginManager reports an
 * account log-off state of 1. A failure shows the server message and sends an event carrying its
 * code and message.
 */
package com.galravex.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.interfaces.ICodeLoginContract
import com.galravex.login.model.LoginModel

/**
 *
 *desc   : 验证码登录
 *
 */
class CodeLoginPresenter : BaseMvpPresenter<ICodeLoginContract.IView>(),
    ICodeLoginContract.IPresenter {
    private val mLoginModel = LoginModel()
    /**
     * The model listener is set only here, so results reach this presenter only after
     * initAfterView has run.
     */
    override fun initAfterView() {
        super.initAfterView()
        mLoginModel.setCallback(object : LoginModel.ICallback {
            override fun loginSuccess(data: ResponseBean<LoginBean>) {
                if (isViewAttached) {
                    view.loginSuccess(data)
                }
                if (SDKLoginManager.getAccountLogOffing() != 1) {

                    GMToastUtils.show("登录成功")
                }

            }

            override fun loginDefeat(data: ResponseBean<*>) {
                // Failure handling runs whether or not the view is attached, as it uses only a
                // toast and the event report.
                GMToastUtils.show(data.msg)
                DataReportingManage.sendEvent("click_freelogin_login", "执行登录,code:" + data.code + ",msg:" + data.msg)
            }
        })
    }

    override fun gotoLogin(phone: String, code: String, is_cancel: Int) {
        val map = mutableMapOf<String, Any>()
        map["phone"] = phone
        map["code"] = code
        map["is_cancel"] = is_cancel
        mLoginModel.sendCodeLoginRequest(map)
    }
}
