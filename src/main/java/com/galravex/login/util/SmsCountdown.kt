/*
 * Runs a CountDownTimer against an optional text view. Every access is null-safe, so with a null
 * view the timer runs without effect.
 */
package com.galravex.login.util

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView

/**
 * 验证码倒计时：60 秒内按钮不可点击并显示剩余秒数，结束后恢复原文字
 */
class SmsCountdown(private val textView: TextView?) {

    constructor(textView: TextView?, context: Context?) : this(textView)

    fun start() {
        // Captured before the first tick so onFinish can restore the original label.
        val text = textView?.text
        textView?.isEnabled = false
        object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                textView?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                textView?.text = text
                textView?.isEnabled = true
            }
        }.start()
    }
}
