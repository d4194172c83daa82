/*
 * Posts a phone number to request a verification code and reports the outcome to a listener. On
 * success any response body is dropped and only sendCodeSuccess is called; on failure the response
 * goes to sendCodeDefeat.
 */
package com.galravex.login.model

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.request.SendCodeRequest

/**
 *
 *desc   : 发送验证码
 *
 */
class SendCodeModel {
    /**
     * Public, so it can be set directly as well as through setCallback; it is read when the
     * response arrives.
     */
    var mCallback: ICallback? = null
    fun sendCode(phone: String) {
        val map = mutableMapOf<String, Any>()
        // The phone number is the only parameter posted.
        map["phone"] = phone
        SendCodeRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    mCallback?.sendCodeSuccess()
                }

                override fun onRequestDefeat(data: ResponseBean<*>) {
                    mCallback?.sendCodeDefeat(data)
                }
            })
        }.also {
            it.sendPostRequest(map)
        }
    }

    fun setCallback(callback: ICallback) {
        this.mCallback = callback
    }

    interface ICallback {
        fun sendCodeSuccess()

        fun sendCodeDefeat(data: ResponseBean<*>)
    }

}
