/*
 * Route keys pushed onto a Nav3Controller. The data classes and objects compare by value, so back
 * stacks can be matched, and each to* helper appends exactly one route.
 */
package com.app.ui.nav

import com.app.base.Nav3Controller

object UserScreen {

    data class Login(val switchAccount: Boolean)

    data object PwdInitDone

    data object PwdResetDone

    fun toLogin(controller: Nav3Controller, switchAccount: Boolean) = controller.navigate(Login(switchAccount))

    fun toPwdInitDone(controller: Nav3Controller) = controller.navigate(PwdInitDone)

    fun toPwdResetDone(controller: Nav3Controller) = controller.navigate(PwdResetDone)
}

object HomeScreen {
    data object Main
}
