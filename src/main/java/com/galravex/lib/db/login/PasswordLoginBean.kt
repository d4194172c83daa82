/*
 * One saved login: account, password and the value stored in save_time.
 */
package com.galravex.lib.db.login

class PasswordLoginBean(val account: String, val password: String, val saveTime: Long)
