/*
 * Fetches two kinds of startup data with new requests posted without parameters. onHandleBoxToken
 * gets a certificate, builds a JSON record of certificate, certificate time, the given account and
 * empty head image and nick name, encrypts it with the key from BoxTokenUtils and saves the result
 * through GMSDCardUtils. loadSDKData fetches button settings for FloatPopup and the invoice page
 * address for HttpConstant. Failures are only logged, and nothing is returned to callers; results
 * are applied later inside the request callbacks.
 */
package com.galravex.login.presenter

import android.text.TextUtils
import android.util.Log

import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.BoxTokenUtils
import com.galravex.lib.util.EncryptUtils
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import com.galravex.login.bean.BoxTokenBean
import com.galravex.login.bean.LoadSDKDataBean
import com.galravex.login.request.BoxTokenRequest
import com.galravex.login.request.LoadSDKDataRequest
import com.galravex.login.widget.floatview.FloatPopup

import org.json.JSONObject

class LoadSDKDataPresenter {
    /**
     * Ends without saving on every bad case: a null bean, an empty key or one shorter than 8
     * characters, an empty encrypted string, or any exception thrown along the way.
     */
    private fun saveBoxToken(accountStr: String, boxTokenBean: BoxTokenBean?) {
        if (boxTokenBean != null) {
            try {
                val key = BoxTokenUtils.getBoxTokenKey()
                // TextUtils.isEmpty returns true for null, so key!! is reached only with a
                // non-null key; a 6-character key, for example, fails the length check and nothing
                // is stored.
                if (!TextUtils.isEmpty(key) && key!!.length >= 8) {
                    val jsonObject = JSONObject()
                    jsonObject.put("certificate", boxTokenBean.certificate)
                    jsonObject.put("certificateTime", boxTokenBean.certificateTime)
                    jsonObject.put("headImg", "")
                    jsonObject.put("nickName", "")
                    jsonObject.put("account", accountStr)
                    // The key and the full JSON text go to EncryptUtils.encrypt; only a non-empty
                    // result is written to local storage.
                    val boxTokenStr = EncryptUtils.encrypt(key, jsonObject.toString())
                    if (!TextUtils.isEmpty(boxTokenStr)) {
                        GMSDCardUtils.saveLoginInfoToLocal(boxTokenStr)
                    }
                    Log.e(SDKConstant.SDK_TAG, "saveBoxToken success")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onHandleBoxToken(accountStr: String) {
        BoxTokenRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<BoxTokenBean>>() {
                override fun onRequestSuccess(data: ResponseBean<BoxTokenBean>?) {
                    Log.e(SDKConstant.SDK_TAG, "获取盒子登录token success");
                    data?.let {
                        val boxTokenBean = it.data
                        // saveBoxToken checks for null again, so this guard only avoids the call.
                        if (boxTokenBean != null) {
                            saveBoxToken(accountStr, boxTokenBean)
                        }
                    }
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.e(SDKConstant.SDK_TAG, "获取盒子登录token error");

                }
            })
        }.also {
            it.sendPostRequest()
        }
    }

    /**
     * 加载sdk数据
     */
    fun loadSDKData() {
        LoadSDKDataRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoadSDKDataBean>>() {
                override fun onRequestSuccess(data: ResponseBean<LoadSDKDataBean>?) {
                    Log.e(SDKConstant.SDK_TAG, "SDKLoadData Success");
                    data?.let {
                        val loadSDKDataBean = it.data
                        if (loadSDKDataBean != null) {
                            val buttonDataBean = loadSDKDataBean.buttons
                            if (buttonDataBean != null) {
                                // Set only when buttons are present; a response without buttons
                                // leaves INVOICE_H5_URL unchanged even if it carries invoice_h5.
                                HttpConstant.INVOICE_H5_URL=data.data?.invoice_h5
                                FloatPopup.getInstance().setButtonShow(buttonDataBean)
                            }
                        }
                    }
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.e(SDKConstant.SDK_TAG, "SDKLoadData error");

                }
            })
        }.also {
            it.sendPostRequest()
        }
    }


}
