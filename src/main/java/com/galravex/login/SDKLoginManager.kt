/*
 * Holds the game's login listener plus values kept from the login flow. It forwards each login,
 * password, verify, identity and logout result to that listener, and while no listener is set,
 * results are dropped. getBindPhone returns the value stored by the last callbackLoginSuccess, or
 * 0 before any.
 */
package com.galravex.login

import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.bean.LoginBean
import com.galravex.login.sp.LoginSp

/**
 * The login module's link to the game: results reach the listener the game sets.
 */
object SDKLoginManager {

    interface ILoginListener {
        fun onLoginSuccess(bean: LoginBean)
        fun onLoginDefeat(code: Int, msg: String?)
        fun onChangePasswordSuccess(bean: ChangePhoneBean?)
        fun onVerifySuccess(code: Int, data: String?)
        fun onIdentificationSuccess(ageStatus: Int)
        fun onLogout()
    }

    private var mListener: ILoginListener? = null
    /**
     * Null until setAccountLogOffing runs.
     */
    private var mAccountLogOffing: Int? = null
    private var mBindPhone = 0
    /**
     * Kept only for getSMDeviceID.
     */
    private var mSMDeviceID: String? = null

    fun setListener(listener: ILoginListener?) {
        mListener = listener
    }

    fun callbackLoginSuccess(bean: LoginBean) {
        // A null bind_phone is stored as 0, and it is stored before the game hears of the login.
        mBindPhone = bean.bind_phone ?: 0
        mListener?.onLoginSuccess(bean)
    }

    fun callbackLoginDefeat(code: Int, msg: String?) {
        mListener?.onLoginDefeat(code, msg)
    }

    fun callbackChangeSuccess(bean: ChangePhoneBean?) {
        mListener?.onChangePasswordSuccess(bean)
    }

    fun callbackSetSuccess(code: Int, data: String?) {
        mListener?.onVerifySuccess(code, data)
    }

    fun callbackIdentificationSuccess(ageStatus: Int) {
        mListener?.onIdentificationSuccess(ageStatus)
    }

    fun setAccountLogOffing(userCancel: Int?) {
        mAccountLogOffing = userCancel
    }

    fun getAccountLogOffing(): Int? = mAccountLogOffing

    fun getBindPhone(): Int = mBindPhone

    fun setSMDeviceID(deviceId: String?) {
        mSMDeviceID = deviceId
    }

    fun getSMDeviceID(): String? = mSMDeviceID

    fun logout() {
        // Clears the saved login first, so the listener already finds it gone.
        LoginSp.clearLogin()
        mListener?.onLogout()
    }
}
