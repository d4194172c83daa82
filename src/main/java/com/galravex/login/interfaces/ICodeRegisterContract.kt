/*
 * Contract for registering with phone and code; the view hears only one error.
 */
package com.galravex.login.interfaces

interface ICodeRegisterContract {

    interface IView {
        fun logOffAccountRegisterError()
    }

    interface IPresenter {
        fun gotoRegister(phone: String, code: String)
    }
}
