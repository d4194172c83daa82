/*
 * Requests a tourist account with a parameterless POST and passes the result to the registered
 * ICallback. Unlike the other models here, it does not extend BaseModel and has no onDestroy, so
 * the callback stays set until it is replaced.
 */
package com.galravex.login.model

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.TouristAccountBean
import com.galravex.login.request.TouristAccountGetRequest

/**
 * 说明：一键注册 请求
 */
class KeyRegisterModel {

    private var mCallback: ICallback? = null

    interface ICallback {
        fun getAccountSuccess(data: ResponseBean<TouristAccountBean>)

        fun getAccountDefeat(data: ResponseBean<*>)
    }

    fun getAccountRequest() {
        val request = TouristAccountGetRequest()

        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<TouristAccountBean>>() {
            override fun onRequestSuccess(data: ResponseBean<TouristAccountBean>?) {
                // A null success response is dropped without calling either callback method.
                data?.run {
                    mCallback?.getAccountSuccess(this)
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                mCallback?.getAccountDefeat(data)
            }

        })
        request.sendPostRequest()
    }

    fun setCallback(callback: ICallback) {
        this.mCallback = callback
    }

}
