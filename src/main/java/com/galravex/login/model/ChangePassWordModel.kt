/*
 * Posts a change-password request. On success it gives the whole response to the registered
 * ICallback and the ChangePhoneBean payload to SDKLoginManager.callbackChangeSuccess. Failures go
 * only to ICallback.changeDefeat. onDestroy drops the callback, so replies arriving after it reach
 * SDKLoginManager alone.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.request.ChangePassWordRequest

class ChangePassWordModel : BaseModel() {

    interface ICallback {

        fun changeSuccess(data: ResponseBean<ChangePhoneBean>)

        fun changeDefeat(data: ResponseBean<*>)
    }

    private var mCallback: ICallback? = null

    fun sendChangeRequest(params: Map<String, Any>) {
        val request = ChangePassWordRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<ChangePhoneBean>>() {

            override fun onRequestSuccess(data: ResponseBean<ChangePhoneBean>?) {
                // A null response reaches neither listener, while the SDKLoginManager call below
                // does not depend on mCallback being set.
                data?.let { mCallback?.changeSuccess(it) }
                data?.let { SDKLoginManager.callbackChangeSuccess(it.data) }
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
