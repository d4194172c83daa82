/*
 * Stores the logged-in user's uid, token, username, phone, age status and chat-service value in
 * one private SharedPreferences file, and keeps the HTTP token header in step with the stored
 * token. The full saveLoginInfo writes every field with a synchronous commit, then adds the token
 * header and starts an SDK data load. The shorter overloads forward to it, so omitted username and
 * phone keep their stored values and age status becomes 0. clearLogin wipes the file and drops the
 * header. Getters return an empty string for a missing string and 0 for age status.
 */
package com.galravex.login.sp

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.login.presenter.LoadSDKDataPresenter

internal object LoginSp {

    private const val SP_LOGIN = "xqhy_sp_login"
    private const val UID = "xqhy_uid"
    /**
     * Public because it is both the preference key and the HTTP header name.
     */
    const val TOKEN = "X-Token"
    private const val USERNAME = "username" // 用户名
    private const val PHONE = "xqhy_phone" // 手机号
    private const val AGE = "xqhy_age_status" // 年龄认证
    private const val OUTTIME = "xqhy_end_time"
    private const val CHAT_SERVICE = "chat_service"

    private fun getSP() = SDKContextHolder.getContext().getSharedPreferences(SP_LOGIN, 0)
    /**
     * Each call makes a new editor, so every setter below commits only its own change.
     */
    private fun getEditor() = getSP().edit()

    /**
     * 保存登录信息
     */
    fun saveLoginInfo(
        uid: String?,
        token: String?,
        username: String? = getUserName(),
        phone: String? = getPhone(),
        ageStatus: Int? = 0,
        openchatservice: Int? = 0,
        chat_service:String?,
    ) {
        // The username and phone defaults are read from preferences when the call is made, so
        // callers that omit them keep the current values.
        getEditor().apply {
            putString(UID, uid)
            putString(TOKEN, token)
            putString(USERNAME, username)
            putString(PHONE, phone)
            // A null age status is stored as 0.
            putInt(AGE, ageStatus ?: 0)
            putString(CHAT_SERVICE,chat_service)
            commit()
        }
        // 添加Header头
        HttpRequestHelper.addHeader(TOKEN, token)
        // Runs only after the commit and the header update.
        LoadSDKDataPresenter().loadSDKData()


    }

    fun saveLoginInfo(
        uid: String?,
        token: String?,
        chatService: String?,
    ) {
        // Keeps the stored username and phone, and resets age status to 0.
        saveLoginInfo(uid, token, chat_service = chatService)
    }

    fun saveLoginInfo(
        uid: String?,
        token: String?,
        username: String?,
        chatService: String?,
    ) {
        // Keeps the stored phone, and resets age status to 0.
        saveLoginInfo(uid, token, username = username, chat_service = chatService)
    }

    fun saveLoginInfo(
        uid: String?,
        token: String?,
        username: String?,
        phone: String?,
        ageStatus: Int?,
        chatService: String?,
    ) {
        saveLoginInfo(
            uid, token, username = username, phone = phone,
            ageStatus = ageStatus, chat_service = chatService
        )
    }

    fun saveLoginInfo(
        uid: String?,
        token: String?,
        username: String?,
        phone: String?,
        chatService: String?,
    ) {
        // Age status is not passed here, so it is reset to 0.
        saveLoginInfo(uid, token, username = username, phone = phone, chat_service = chatService)
    }

    /**
     * 清除登录信息
     */
    fun clearLogin() {
        getEditor().apply {
            // Removes every key in this file, including age status and chat service, not just the
            // token.
            clear()
            commit()
        }
        HttpRequestHelper.removeHeader(TOKEN)
    }

    /**
     * Plain setters change one key and leave the HTTP header alone; only setToken also updates the
     * header.
     */
    fun setAgeStatus(ageStatus: Int) {
        getEditor().apply {
            putInt(AGE, ageStatus)
            commit()
        }
    }
    fun getAgeStatus() = getSP().getInt(AGE, 0)

    fun setPhone(phone: String) {
        getEditor().apply {
            putString(PHONE, phone)
            commit()
        }
    }

    fun setUid(uid: String) {
        getEditor().apply {
            putString(UID, uid)
            commit()
        }
    }

    fun setUserName(username: String) {
        getEditor().apply {
            putString(USERNAME, username)
            commit()
        }
    }

    fun setToken(token: String) {
        getEditor().apply {
            putString(TOKEN, token)
            // The header is added before commit runs.
            HttpRequestHelper.addHeader(TOKEN, token)
            commit()
        }
    }


    /**
     * Storing null through putString removes the key, so a cleared value reads back as the empty
     * default.
     */
    fun getToken() = getSP().getString(TOKEN, "")!!


    fun getUid() = getSP().getString(UID, "")!!

    fun getPhone() = getSP().getString(PHONE, "")!!

    fun getUserName() = getSP().getString(USERNAME, "")!!

    fun getChatService() = getSP().getString(CHAT_SERVICE,"")!!
}
