/*
 * State and event holders for the password screens. Each state starts at Cancel with an empty
 * field; the reset event carries the session key, and the init event takes no argument.
 */
package com.app.user.account.register.viewModel

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import com.app.ui.LoadState

class SettingPwdState {
    val loadState = mutableStateOf<LoadState>(LoadState.Cancel)
    val password = mutableStateOf(TextFieldValue())
}

class SettingPwdEvent(val onInitPwdRequested: () -> Unit)

class SettingNewPwdUIState {
    val loadState = mutableStateOf<LoadState>(LoadState.Cancel)
    val password = mutableStateOf(TextFieldValue())
}

class SettingNewPwdUIEvent(val onResetPwdRequested: (String) -> Unit)
