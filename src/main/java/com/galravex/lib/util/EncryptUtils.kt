/*
 * Encrypts text with DES and returns the cipher bytes as single-line Base64 text.
 */
package com.galravex.lib.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object EncryptUtils {

    /** DES/ECB/PKCS5Padding with the key's first 8 bytes; the result as Base64 text. */
    fun encrypt(key: String, text: String): String {
        // DESKeySpec needs at least 8 key bytes and throws InvalidKeyException for a shorter key.
        val secretKey = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray()))
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        // NO_WRAP keeps the Base64 output free of line breaks.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
