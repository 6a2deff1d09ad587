/*
 * Change-password screen state: both fields start empty, loading starts at Cancel, and errorMsg
 * and showErrorDialog start empty and hidden.
 */
package com.app.user.account.setting.vm

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import com.app.ui.LoadState

class ChangePwdUiState {
    val loadState = mutableStateOf<LoadState>(LoadState.Cancel)
    val oldPwd = mutableStateOf(TextFieldValue())
    val newPwd = mutableStateOf(TextFieldValue())
    val errorMsg = mutableStateOf("")
    val showErrorDialog = mutableStateOf(false)
}

class ChangePwdEvent(val onChangePwdRequested: () -> Unit)
