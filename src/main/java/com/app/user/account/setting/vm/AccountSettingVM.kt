/*
 * Account-settings view model with two events, switching account and unbinding a device, each
 * given the target AppUserBean. Both go through launchLoading, which runs the suspend work in
 * viewModelScope, so the work is cancelled along with the view model. bindController stores the
 * Nav3Controller in controller.
 */
package com.app.user.account.setting.vm

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.base.Nav3Controller
import com.app.base.bean.user.AppUserBean
import com.app.ui.LoadState
import kotlinx.coroutines.launch

class AccountSettingUiState {
    val loadState = mutableStateOf<LoadState>(LoadState.Cancel)
}

class AccountSettingEvent(val onSwitchAccount: (AppUserBean) -> Unit, val onDeviceUnbind: (AppUserBean) -> Unit)

class AccountSettingVM : ViewModel() {

    var controller: Nav3Controller? = null
        private set

    val state = AccountSettingUiState()
    val event = AccountSettingEvent({ launchLoading { switchAccount(it) } }, { launchLoading { deviceUnbind(it) } })

    fun bindController(controller: Nav3Controller) {
        this.controller = controller
    }

    private fun launchLoading(block: suspend () -> Unit) {
        // Set synchronously before launch, so the UI shows loading at once; launchLoading never
        // sets Cancel, which is left to the launched block.
        state.loadState.value = LoadState.Loading()
        viewModelScope.launch { block() }
    }
}
