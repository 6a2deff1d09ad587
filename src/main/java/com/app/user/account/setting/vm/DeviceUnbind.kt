/*
 * Removes a stored account: it is unbound on the server when its userId parses as an Int, then
 * removed locally and loading is cleared.
 */
package com.app.user.account.setting.vm

import com.app.base.bean.user.AppUserBean
import com.app.base.bean.user.LocalUserUtils
import com.app.net.repository.SSORepository
import com.app.ui.LoadState

suspend fun AccountSettingVM.deviceUnbind(appUserBean: AppUserBean) {
    // A non-numeric userId skips the server call, but the account is still removed locally.
    appUserBean.userId.toIntOrNull()?.let {
        SSORepository.unbindDevice(it)
    }
    LocalUserUtils.remove(appUserBean)
    state.loadState.value = LoadState.Cancel
}
