/*
 * Writes login info to one fixed file, replacing it on each save.
 */
package com.galravex.lib.util.deviceutils

import com.galravex.lib.SDKContextHolder
import java.io.File

object GMSDCardUtils {

    const val LOGIN_INFO_FILE = "login_info.txt"

    /** Replaces the saved login info with [text]. */
    fun saveLoginInfoToLocal(text: String) {
        val context = SDKContextHolder.getApplicationContext()
        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is used then.
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        File(dir, LOGIN_INFO_FILE).writeText(text)
    }
}
