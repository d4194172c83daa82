/*
 * Returns SDKConstant's app key, possibly null, as the box token key.
 */
package com.galravex.lib.util

import com.galravex.lib.constant.SDKConstant

object BoxTokenUtils {

    fun getBoxTokenKey(): String? = SDKConstant.SDK_APP_KEY
}
