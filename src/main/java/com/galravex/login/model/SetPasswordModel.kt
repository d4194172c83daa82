/*
 * Posts a new-password request with caller-supplied parameters and relays the outcome to a
 * listener. On success the listener is called first and then a toast is shown, whether or not a
 * listener is set. onDestroy clears the listener, so responses that arrive after it reach no one.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.request.SetnewPasswordRequest

class SetPasswordModel : BaseModel() {
    private var mCallback: ICallback? = null

    fun sendSetPasswordRequest(params: MutableMap<String, Any>) {
        SetnewPasswordRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
                override fun onRequestDefeat(data: ResponseBean<*>) {
                    mCallback?.setDefeat(data)

                }

                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    mCallback?.setSuccess()
                    // Shown even when mCallback is null, for example after onDestroy has run.
                    GMToastUtils.show("修改成功")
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
        fun setSuccess()
        fun setDefeat(data: ResponseBean<*>)
    }
}
