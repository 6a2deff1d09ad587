/*
 * Switches the active account to a stored one using its saved token. With no token, or a token the
 * server rejects, the account is saved and the login screen opened. Otherwise the socket is
 * reconnected with that token, the account is made current and the user is sent home.
 */
package com.app.user.account.setting.vm

import com.app.base.bean.user.AppUserBean
import com.app.base.bean.user.LocalUserUtils
import com.app.net.repository.SSORepository
import com.app.socket.SocketManage
import com.app.ui.LoadState
import com.app.ui.nav.HomeScreen
import com.app.ui.nav.UserScreen
import com.app.ui.toast.ToastUtils
import com.app.ui.viewmodel.LocalViewMode
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics

suspend fun AccountSettingVM.switchAccount(appUserBean: AppUserBean) {
    val token = LocalUserUtils.getUserToken(appUserBean.userId)
    // token.first is the access token later passed to setToken; an empty one means there is no
    // saved session to reuse.
    if (token.first.isEmpty()) {
        //跳转登录页面
        LocalUserUtils.save(appUserBean)
        controller?.let {
            UserScreen.toLogin(it, true)
        }
        state.loadState.value = LoadState.Cancel
        return
    }
    // A network failure shows and logs the error and leaves the current account active.
    val result = SSORepository.checkToken(token.first).getOrElse { ex ->
        ToastUtils.showError(ex.message)
        Firebase.crashlytics.recordException(ex)
        state.loadState.value = LoadState.Cancel
        return
    }
    if (!result) {
        //跳转登录页面
        LocalUserUtils.save(appUserBean)
        controller?.let {
            UserScreen.toLogin(it, true)
        }
        state.loadState.value = LoadState.Cancel
        return
    }
    // The old connection is closed before the token is replaced and reopened afterwards.
    SocketManage.disconnect()
    LocalUserUtils.setToken(token.first,
        token.second.toLong(), token.third)
    SocketManage.connect()
    LocalUserUtils.setAppUserBean(appUserBean)
    LocalUserUtils.refreshLevel()
    // A fresh timestamp makes the key differ from its previous value on each switch, so observers
    // see a change.
    LocalViewMode.refreshKey.value = "${System.currentTimeMillis()}"
    // With a null controller the account is still switched, but no navigation happens.
    controller?.navigate(HomeScreen.Main)
    state.loadState.value = LoadState.Cancel
}
