package com.galravex.login.bean

/**
 * The data of a change-password answer; the SDK passes it to the game unread.
 */
class ChangePhoneBean
