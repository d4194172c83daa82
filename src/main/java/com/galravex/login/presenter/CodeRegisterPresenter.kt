/*
 * Registers an account by phone and verification code through RegisterModel.codeRegister, with the
 * listener set in initAfterView. On success every activity is closed through
 * BaseActivity.clearAllActivity and the view is not called. On failure the code 20054 is routed to
 * the view's logOffAccountRegisterError, and any other code shows the server message as a toast.
 */
package com.galravex.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.bean.LoginBean
import com.galravex.login.interfaces.ICodeRegisterContract
import com.galravex.login.model.RegisterModel

//注册
class CodeRegisterPresenter : BaseMvpPresenter<ICodeRegisterContract.IView>(),
    ICodeRegisterContract.IPresenter {
    private val mRegisterModel = RegisterModel()
    override fun initAfterView() {
        super.initAfterView()
        mRegisterModel.setCallback(object : RegisterModel.ICallback {
            override fun registerSuccess(data: ResponseBean<LoginBean>) {
                BaseActivity.clearAllActivity()
            }

            override fun registerDefeat(data: ResponseBean<*>) {
                // For 20054 the view is called only when attached; otherwise nothing is shown at
                // all.
                if (data.code == 20054){
                    if (isViewAttached){
                        view.logOffAccountRegisterError()
                    }
                }else {
                    GMToastUtils.show(data.msg)
                }
            }
        })
    }

    override fun gotoRegister(phone: String, code: String) {
        val map = mutableMapOf<String, Any>()
        map["phone"] = phone
        map["code"] = code
        mRegisterModel.codeRegister(map)
    }
}
