/*
 * Sends a bind-phone POST with the caller's parameters and reports the outcome to the registered
 * ICallback: bindSuccess on success, or bindDefeat with the server response on failure.
 * setCallback must be called before the reply arrives, and onDestroy clears the callback so later
 * replies are dropped.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.request.BindPhoneRequest

class BindPhoneModel : BaseModel() {

    interface ICallback {

        fun bindSuccess()

        fun bindDefeat(data: ResponseBean<*>)
    }

    private var mCallback: ICallback? = null

    fun sendBindRequest(params: Map<String, Any>) {
        val request = BindPhoneRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {

            // The response body is ignored, so success carries no data to the callback.
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                mCallback?.bindSuccess()
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                mCallback?.bindDefeat(data)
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
