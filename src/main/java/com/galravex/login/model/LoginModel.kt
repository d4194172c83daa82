/*
 * Sends password or verification-code login requests, adding device, game, channel and signature
 * fields to the caller's map before posting. On success it records user_cancel in SDKLoginManager.
 * Unless that reports 1, it saves the login to LoginSp and fires SDKLoginManager's success
 * callback. The registered ICallback is told of every non-null success and of failures.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.request.CodeLoginRequest
import com.galravex.login.request.LoginRequest
import com.galravex.login.sp.LoginSp
import com.galravex.login.widget.floatview.FloatPopup

/**
 * 说明：登录请求
 */
open class LoginModel : BaseModel() {

    interface ICallback {
        fun loginSuccess(data: ResponseBean<LoginBean>)

        fun loginDefeat(data: ResponseBean<*>)

        /**
         * This method has an empty default body, so a callback that doesn't override it sees
         * nothing for the 20060 and 20061 codes handled below.
         */
        fun loginVerify(msg: String) {

        }
    }

    private var mCallback: ICallback? = null

    fun sendLoginRequest(params: MutableMap<String, Any?>) {
        val request = LoginRequest()

        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {

            override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                data?.run {
                    // Stores user_cancel first so the check below reads the value just stored.
                    SDKLoginManager.setAccountLogOffing(data.data.user_cancel)
                    val accountLogOffing = SDKLoginManager.getAccountLogOffing()
                    // A null or non-1 state counts as a normal login. For 1, nothing is saved and
                    // SDKLoginManager is not told, but ICallback still gets loginSuccess.
                    if (accountLogOffing == null || accountLogOffing!=1){
                        GMToastUtils.show("登录成功")
                        LoginSp.saveLoginInfo(
                            this.data.uid, //UID
                            this.data.token, //TOKEN
                            this.data.userName,//用户名
                            this.data.mobile,//手机号
                            this.data.ageStatus,
                            this.data.open_chat_service,
                            this.data.chat_service
                        )
                        SDKLoginManager.callbackLoginSuccess(this.data)
                    }
                    // This runs after the save, so the callback sees LoginSp already updated
                    // unless the state was 1.
                    mCallback?.loginSuccess(this)
                }

            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                // These codes go to loginVerify and stop here, with no toast, no loginDefeat and
                // no SDKLoginManager failure callback. Without a callback they fall through to the
                // normal failure path.
                if (data.code == 20060 || data.code == 20061) {
                    mCallback?.let {
                        it.loginVerify(data.msg)
                        return
                    }
                }
                mCallback?.loginDefeat(data)
                GMToastUtils.show(data.msg)
                //回调登录失败
                SDKLoginManager.callbackLoginDefeat(data.code, data.msg)
            }
        })
        // Writes into the caller's map, overwriting same-named keys. A null device id falls back
        // to the "" default.
        params["sm_device_id"] = SDKLoginManager.getSMDeviceID() ?: ""
        params["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
        params["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
        params["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
        request.sendPostRequest(params)

    }

    fun sendCodeLoginRequest(params: MutableMap<String, Any>) {
        val request = CodeLoginRequest()

        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {

            override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                data?.run {
                    SDKLoginManager.setAccountLogOffing(data.data.user_cancel)
                    // Unlike the password path, loginSuccess fires before LoginSp is updated and
                    // without a toast.
                    mCallback?.loginSuccess(this)
                    val accountLogOffing = SDKLoginManager.getAccountLogOffing()
                    if (accountLogOffing == null || accountLogOffing!=1){
                        LoginSp.saveLoginInfo(
                            this.data.uid, //UID
                            this.data.token, //TOKEN
                            this.data.userName,//用户名
                            this.data.mobile,//手机号
                            this.data.ageStatus,
                            this.data.open_chat_service,
                            this.data.chat_service
                        )
                        SDKLoginManager.callbackLoginSuccess(this.data)
                        FloatPopup.getInstance().removeAllMessages()
                    }
                }

            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                // Code-login failures have no loginVerify branch and no toast, so every code
                // reaches loginDefeat.
                mCallback?.loginDefeat(data)
                //回调登录失败
                SDKLoginManager.callbackLoginDefeat(data.code, data.msg)
                FloatPopup.getInstance().removeAllMessages()
            }
        })
        params["sm_device_id"] = SDKLoginManager.getSMDeviceID() ?: ""
        params["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
        params["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
        params["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
        request.sendPostRequest(params)

    }

    override fun onDestroy() {
        mCallback = null
    }

    fun setCallback(callback: ICallback) {
        this.mCallback = callback
    }

}
