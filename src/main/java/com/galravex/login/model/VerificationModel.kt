/*
 * Posts a verification request and reports the result to its listener and, on success, also to
 * SDKLoginManager with the response code and the string form of its data. onDestroy clears the
 * listener, after which only the SDKLoginManager report still happens.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.request.VerificationRequest

class VerificationModel : BaseModel() {
    private var mCallback: ICallback? = null
    fun sendChangeRequest(params: MutableMap<String, Any>) {
        VerificationRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
                override fun onRequestDefeat(data: ResponseBean<*>) {
                    mCallback?.verDefeat(data)
                }

                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    // The listener is told before the manager, and is told even when data is null,
                    // while the manager report needs a non-null response.
                    mCallback?.verSuccess()
                    data?.let {
                        SDKLoginManager.callbackSetSuccess(it.code, it.data.toString())
                    }
                }
            })
        }.also {
            it.sendPostRequest(params)
        }
    }


    public fun setCallback(callback: ICallback) {
        mCallback = callback
    }

    override fun onDestroy() {
        mCallback = null
    }

    interface ICallback {
        fun verSuccess()
        fun verDefeat(data: ResponseBean<*>)
    }
}
