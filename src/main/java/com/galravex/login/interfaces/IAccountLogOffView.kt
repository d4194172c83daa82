/*
 * View callbacks for the identity check and the account log-off, each with a success and an error
 * path.
 */
package com.galravex.login.interfaces

import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.AccountLogOffBean

interface IAccountLogOffView {
    fun identityCheckSuccess(data: ResponseBean<*>)
    fun identityCheckError(data: ResponseBean<*>)
    fun accountLogOffSuccess(data: ResponseBean<AccountLogOffBean>)
    fun accountLogOffError(data: ResponseBean<*>)
}
