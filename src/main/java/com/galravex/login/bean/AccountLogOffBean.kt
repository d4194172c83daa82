package com.galravex.login.bean

/**
 * The data of a log-off answer; the SDK passes it to the view unread.
 */
class AccountLogOffBean
