/*
 * Password-reset view model. The UI event hands over a session key, and resetNewPwd posts it with
 * the typed password; on reply code "0" it pushes PwdResetDone onto the bound controller.
 * bindController must be called for that navigation, because with controller null a success only
 * ends loading. Request failures become a toast and a Crashlytics report.
 */
package com.app.user.account.register.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.base.Nav3Controller
import com.app.net.repository.SSORepository
import com.app.ui.LoadState
import com.app.ui.nav.UserScreen
import com.app.ui.toast.ToastUtils
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import kotlinx.coroutines.launch

class SettingNewPwdVM : ViewModel() {

    var controller: Nav3Controller? = null
        private set

    val state = SettingNewPwdUIState()
    val event: SettingNewPwdUIEvent = SettingNewPwdUIEvent(
        onResetPwdRequested = ::onResetPwdRequested
    )

    private fun onResetPwdRequested(it: String) {
        resetNewPwd(it)
    }

    fun bindController(controller: Nav3Controller) {
        this.controller = controller
    }

    /**
     * sessionKey comes from the onResetPwdRequested event argument.
     */
    fun resetNewPwd(sessionKey: String) {
        viewModelScope.launch {
            // A fresh instance each time: Loading has no value equality, so the Compose state
            // registers a change even while it is already loading.
            state.loadState.value = LoadState.Loading()
            val pwd = state.password.value.text
            // On failure, record the error, clear loading and return before any navigation.
            val result = SSORepository.resetPwd(sessionKey, pwd).getOrElse { ex ->
                ToastUtils.show(ex.message)
                Firebase.crashlytics.recordException(ex)
                state.loadState.value = LoadState.Cancel
                return@launch
            }
            // The code is compared as the string "0" here, not as an Int.
            if (result.code == "0") {
                controller?.let {
                    UserScreen.toPwdResetDone(it)
                }
            } else {
                // Any other code shows the server message and keeps the user on this screen.
                ToastUtils.show(result.msg)
            }
            state.loadState.value = LoadState.Cancel
        }
    }
}
