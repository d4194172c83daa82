/*
 * Same helpers as CommonUtils with a 2 suffix, plus an 11-digit phone check. sendSms2 checks the
 * number before sending anything, and sends it under the "phone" key through SendSmsTwoRequest. It
 * reads the context once up front, so the success path uses that context for its message and
 * countdown. Each file has its own click timestamp.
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
import com.galravex.login.request.SendSmsTwoRequest
import java.text.SimpleDateFormat
import java.util.regex.Pattern

/**
 * Fast Click
 */
private var fastCurrentTime: Long = 0

/**
 * Uses this file's own fastCurrentTime, so these listeners and those from CommonUtils do not
 * throttle each other.
 */
internal fun View.setOnFastClickListener2(block: () -> Unit) {
    this.setOnClickListener {
        if (System.currentTimeMillis() - fastCurrentTime > 500) {
            fastCurrentTime = System.currentTimeMillis()
            block()
        }
    }
}


/**
 * 判断字符串是否是正确的手机号格式
 */
internal fun String.isPhone(): Boolean =
    Pattern.compile("^(1[0-9])\\d{9}$").matcher(this).matches()


/**
 * Toast
 */
internal fun Context.toast2(msg: String) {
    Toast2(this, msg)
}

internal fun Activity.toast2(msg: String) {
    Toast2(this, msg)
}

private fun Toast2(ctx: Context, msg: String) {
    GMToastUtils.show(msg)
}

/**
 * 格式化时间
 */
internal fun Long.transTime2(string: String): String {
    val sdf = SimpleDateFormat(string)
    return sdf.format(this)
}

/**
 * 发送验证码
 */
internal fun TextView?.sendSms2(phone: String = "") {
    // isPhone accepts exactly 11 digits, the first being 1. For example, 1 followed by ten digits
    // passes, while ten digits or a leading 2 fails.
    if (!phone.isPhone()) {
        // On an invalid number, shows a prompt and stops before any request. With a null receiver,
        // nothing is shown.
        this?.context?.let {
            it.toast2(
                it.getString(
                    ProxyUtils.getString(
                        it,
                        "please_input_phone_number"
                    )
                )
            )
        }
        return
    }

    // Read before the request, so the success callback and the countdown use this same context.
    val context = this?.context

    val request = SendSmsTwoRequest()
    request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                GMToastUtils.show(
                    ProxyUtils.getString(
                        context,
                        "code_send_success"
                    )
                )
                // Passes both the TextView and the earlier context to the countdown.
                SmsCountdown(this@sendSms2, context).start()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                // The failure path reads the context from the TextView again, and falls back to an
                // empty message.
                this@sendSms2?.context?.toast2(data?.msg ?: "")
            }
        })
    request.sendGetRequest(
        mutableMapOf(
            "phone" to phone
        )
    )
}
