/*
 * Login UI helpers: a click listener that ignores clicks within 500 ms of the last accepted one,
 * toasts shown through GMToastUtils, and timestamp formatting with a caller-given pattern. sendSms
 * fires a SendSmsRequest with the phone under the "uid" key. On success it shows a localized
 * message and starts SmsCountdown on the TextView. On failure it toasts the server message.
 */
package com.galravex.login.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.request.SendSmsRequest
import java.text.SimpleDateFormat

/**
 * Fast Click
 */
private var fastCurrentTime: Long = 0

/**
 * fastCurrentTime is shared by every view using this listener, so a click on one view blocks the
 * others too.
 */
internal fun View.setOnFastClickListener(block: () -> Unit) {
    this.setOnClickListener {
        // Example: a click accepted at 1000 ms means a click at 1400 is dropped and one at 1501
        // runs.
        if (System.currentTimeMillis() - fastCurrentTime > 500) {
            fastCurrentTime = System.currentTimeMillis()
            block()
        }
    }
}


/**
 * Toast
 */
internal fun Context.toast(msg: String) {
    Toast(this, msg)
}

internal fun Activity.toast(msg: String) {
    Toast(this, msg)
}

private fun Toast(ctx: Context, msg: String) {
    GMToastUtils.show(msg)
}

/**
 * 格式化时间
 */
internal fun Long.transTime(string: String): String {
    // Builds a new formatter with the default locale on each call. The receiver is in epoch
    // milliseconds.
    val sdf = SimpleDateFormat(string)
    return sdf.format(this)
}

/**
 * 发送验证码
 */
internal fun TextView?.sendSms(phone: String = "") {
    val request = SendSmsRequest()
    request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                GMToastUtils.show(
                    ProxyUtils.getString(
                        this@sendSms?.context,
                        "code_send_success"
                    )
                )
                // The countdown receives the nullable receiver as is.
                SmsCountdown(this@sendSms).start()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                // If the response or its msg is null, an empty message is shown.
                this@sendSms?.context?.toast(data?.msg ?: "")
            }
        })
    request.sendGetRequest(
        mutableMapOf(
            "uid" to phone
        )
    )
}
