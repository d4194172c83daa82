/*
 * Keeps one account and password pair in a private SharedPreferences file, and each save
 * overwrites the last.
 */
package com.galravex.login.sp

import com.galravex.lib.SDKContextHolder

/**
 * The last account and password that logged in with a password.
 */
internal object AccountSp {

    private const val SP_ACCOUNT = "xqhy_sp_account"
    private const val ACCOUNT = "account"
    private const val PASSWORD = "password"

    private fun getSP() = SDKContextHolder.getContext().getSharedPreferences(SP_ACCOUNT, 0)

    fun saveAccountInfo(account: String?, password: String?) {
        getSP().edit().apply {
            putString(ACCOUNT, account)
            putString(PASSWORD, password)
            // commit writes synchronously, so a read right after sees the new values.
            commit()
        }
    }

    /**
     * Saving null removes the key, so this falls back to the empty string and never returns null.
     */
    fun getAccount() = getSP().getString(ACCOUNT, "")!!

    fun getPassword() = getSP().getString(PASSWORD, "")!!
}
