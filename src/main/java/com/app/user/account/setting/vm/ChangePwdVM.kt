/*
 * Sends the old and new password to the SSO repository and turns the response code into an
 * outcome. Code 6 logs out and emits a frozen auth event with the server message. Code 4 puts the
 * message in an error dialog through state. Any other code shows the message as a toast, and code
 * 0 also clears the local login. The UI triggers changePwd through the event callback.
 */
package com.app.user.account.setting.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.base.Nav3Controller
import com.app.base.bean.user.LocalUserUtils
import com.app.net.AuthEvent
import com.app.net.AuthManager
import com.app.net.repository.SSORepository
import com.app.ui.LoadState
import com.app.ui.toast.ToastUtils
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import kotlinx.coroutines.launch

class ChangePwdVM : ViewModel() {

    private var controller: Nav3Controller? = null
    val state = ChangePwdUiState()
    val event: ChangePwdEvent = ChangePwdEvent(
        onChangePwdRequested = ::onChangePwdRequested
    )

    private fun onChangePwdRequested() {
        changePwd()
    }

    fun changePwd() {
        // Set on the caller's thread before the coroutine starts, so loading shows before the
        // request runs.
        state.loadState.value = LoadState.Loading()
        viewModelScope.launch {
            val oldPwd = state.oldPwd.value.text
            val newPwd = state.newPwd.value.text
            // A failed call shows the error, logs it, clears loading and returns early, so no
            // response code is checked.
            val result = SSORepository.changePwd(oldPwd, newPwd).getOrElse { ex ->
                ToastUtils.showError(ex.message)
                Firebase.crashlytics.recordException(ex)
                state.loadState.value = LoadState.Cancel
                return@launch
            }
            if (result.code == 6) {
                LocalUserUtils.loginOut()
                AuthManager.sendEvent(AuthEvent.Frozen(result.msg))
            } else if (result.code == 4) {
                // The message is set before the flag, so the dialog has its text when it becomes
                // visible.
                state.errorMsg.value = result.msg
                state.showErrorDialog.value = true
            } else {
                ToastUtils.show(result.msg)
                // Success still toasts the server message, then logs the user out locally.
                if (result.code == 0) {
                    LocalUserUtils.loginOut()
                }
            }
            state.loadState.value = LoadState.Cancel
        }
    }

    fun bindController(navController: Nav3Controller) {
        controller = navController
    }
}
