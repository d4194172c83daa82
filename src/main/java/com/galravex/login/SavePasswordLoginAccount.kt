/*
 * Stores a password login in the local database, stamped with the current time in milliseconds.
 */
package com.galravex.login

import com.galravex.lib.db.login.PasswordLoginBean
import com.galravex.lib.db.login.PasswordLoginSql

object SavePasswordLoginAccount {

    fun saveAccount(account: String, password: String) {
        PasswordLoginSql.insert(PasswordLoginBean(account, password, System.currentTimeMillis()))
    }
}
