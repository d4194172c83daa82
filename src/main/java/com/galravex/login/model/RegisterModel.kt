/*
 * Runs the two registration calls, by password and by code, and hands their results to one
 * listener set through setCallback. Each call attaches a response callback to a new request, adds
 * the device id to the caller's map and posts it. On success the returned login data is saved
 * through LoginSp, marked with reigster = 1 and passed to SDKLoginManager, with the listener told
 * after these steps in sendRegister but before them in codeRegister. Failures go straight to the
 * listener. The listener should be set before a request is sent, since a null listener is simply
 * skipped.
 */
package com.galravex.login.model

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.request.CodeRegisterRequest
import com.galravex.login.request.RegisterRequest
import com.galravex.login.sp.LoginSp

/**
 *
 *desc   : 注册
 *
 */
class RegisterModel {
    /**
     * Shared by both register methods and read only when a response arrives, so replacing it
     * redirects results of requests already sent.
     */
    private var mCallback: ICallback? = null

    fun sendRegister(params: MutableMap<String, Any>) {
        RegisterRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
                override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                    data?.let {
                        LoginSp.saveLoginInfo(
                            it.data.uid,
                            it.data.token,
                            it.data.userName,
                            it.data.mobile,
                            it.data.ageStatus,
                            it.data.open_chat_service,
                            it.data.chat_service
                        )
                        // Set on the response object before it is handed on, so SDKLoginManager
                        // receives data flagged as a registration.
                        it.data.reigster = 1
                        SDKLoginManager.callbackLoginSuccess(it.data)
                        mCallback?.registerSuccess(it)
                    }
                }

                override fun onRequestDefeat(data: ResponseBean<*>) {
                    mCallback?.registerDefeat(data)

                }
            })
        }.apply {
            // Writes into the caller's own map, so the map passed in gains this key; a null id is
            // sent as an empty value.
            params["sm_device_id"] = SDKLoginManager.getSMDeviceID() ?: ""
            sendPostRequest(params)
        }
    }

    fun codeRegister(params: MutableMap<String, Any>){
        CodeRegisterRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
                override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                    data?.let {
                        // Unlike sendRegister, the listener is notified here before the login info
                        // is saved and before SDKLoginManager is told.
                        mCallback?.registerSuccess(it)
                        LoginSp.saveLoginInfo(
                            it.data.uid,
                            it.data.token,
                            it.data.userName,
                            it.data.mobile,
                            it.data.ageStatus,
                            it.data.open_chat_service,
                            it.data.chat_service
                        )
                        it.data.reigster = 1
                        SDKLoginManager.callbackLoginSuccess(it.data)
                    }
                }

                override fun onRequestDefeat(data: ResponseBean<*>) {
                    mCallback?.registerDefeat(data)

                }
            })
        }.apply {
            params["sm_device_id"] = SDKLoginManager.getSMDeviceID() ?: ""
            sendPostRequest(params)
        }
    }

    fun setCallback(callback: ICallback) {
        mCallback = callback
    }

    interface ICallback {
        fun registerSuccess(data: ResponseBean<LoginBean>)

        fun registerDefeat(data: ResponseBean<*>)
    }
}
