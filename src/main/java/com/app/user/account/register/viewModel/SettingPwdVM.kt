/*
 * Sets the account's first password through the SSO repository and, on a zero response code,
 * stores the returned tokens, connects the socket and moves to the completion screen. The UI
 * reaches userInitPwd through the event callback. Navigation only happens if bindController ran
 * first. Loading is set when the request starts and cleared on every exit.
 */
package com.app.user.account.register.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.base.Nav3Controller
import com.app.base.bean.user.LocalUserUtils
import com.app.net.repository.SSORepository
import com.app.socket.SocketManage
import com.app.ui.LoadState
import com.app.ui.nav.UserScreen
import com.app.ui.toast.ToastUtils
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import kotlinx.coroutines.launch

class SettingPwdVM : ViewModel() {

    /**
     * Set only through bindController; while null, a successful request still stores tokens and
     * connects but does not navigate.
     */
    var controller: Nav3Controller? = null
        private set

    val state = SettingPwdState()
    val event: SettingPwdEvent = SettingPwdEvent(
        onInitPwdRequested = ::onInitPwdRequested
    )

    private fun onInitPwdRequested() {
        userInitPwd()
    }

    fun bindController(controller: Nav3Controller) {
        this.controller = controller
    }

    fun userInitPwd() {
        viewModelScope.launch {
            state.loadState.value = LoadState.Loading()
            val pwd = state.password.value.text
            // On failure the message is shown, loading cleared and the exception logged, then the
            // coroutine returns so no token is stored.
            val result = SSORepository.initPwd(pwd).getOrElse { ex ->
                ToastUtils.show(ex.message)
                state.loadState.value = LoadState.Cancel
                Firebase.crashlytics.recordException(ex)
                return@launch
            }
            if (result.code == 0) {

                // Tokens are stored before the socket connects and before navigation, in that
                // order.
                LocalUserUtils.setToken(
                    result.data.accessToken,
                    result.data.accessTokenExpire,
                    result.data.refreshToken.toString()
                )
                SocketManage.connect()

                controller?.let {
                    UserScreen.toPwdInitDone(it)
                }
            } else {
                ToastUtils.show("refresh_token已过期")
            }
            // Reached after both the success branch and the non-zero code branch.
            state.loadState.value = LoadState.Cancel
        }
    }
}
