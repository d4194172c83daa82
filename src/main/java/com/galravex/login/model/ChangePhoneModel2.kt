/*
 * Posts a change-phone request and reports success or failure to the registered ICallback. On
 * success it also copies the number stored under "phone" in the "changephone" preferences into
 * LoginSp. Failures go to changeDefeat with the server response, and onDestroy clears the
 * callback.
 */
package com.galravex.login.model

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.request.ChangePhoneRequest2
import com.galravex.login.sp.LoginSp

class ChangePhoneModel2 : BaseModel() {

    interface ICallback {

        fun changeSuccess()

        fun changeDefeat(data: ResponseBean<*>)
    }

    private var mCallback: ICallback? = null

    fun sendChangeRequest(params: Map<String, Any>) {
        val request = ChangePhoneRequest2()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {

            override fun onRequestSuccess(data: ResponseBean<*>?) {
                // All success handling, including the LoginSp update, runs only while a callback
                // is set, so after onDestroy a successful reply changes nothing.
                mCallback?.let {
                    it.changeSuccess()
                    // The number comes from preferences written elsewhere, not from the response
                    // or the request params.
                    val phone = SDKContextHolder.getContext()
                        .getSharedPreferences("changephone", Context.MODE_PRIVATE)
                        .getString("phone", "")
                    LoginSp.setPhone(phone!!)
                }

            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                mCallback?.changeDefeat(data)
            }
        })
        request.sendPostRequest(params)
    }

    override fun onDestroy() {
        mCallback = null
    }

    fun setCallback(callback: ICallback) {
        mCallback = callback
    }

}
