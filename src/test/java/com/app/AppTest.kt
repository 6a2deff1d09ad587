/*
 * Robolectric tests that run the app against the in-memory Backend. Each test instance clears the
 * current user, starts the backend, which points the server and socket settings at it, and then
 * takes the lazily created Application. Asynchronous work is awaited by polling. signIn registers
 * an account, issues it a token, stores that token as the session with expire 0 and an empty
 * refresh, makes the user current, and returns the token so tests can revoke it. Tests stage
 * server-side cases by editing Backend's maps directly.
 */
package com.app

import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.text.input.TextFieldValue
import androidx.work.*
import com.app.backend.Backend
import com.app.base.Nav3Controller
import com.app.base.R
import com.app.base.bean.type.Exchange
import com.app.base.bean.user.*
import com.app.base.utils.*
import com.app.base.utils.mmkv.MMKVHelper
import com.app.chart.*
import com.app.chart.state.ChartEventAction
import com.app.main.*
import com.app.net.*
import com.app.socket.bean.SubscribeType
import com.app.ui.LoadState.Cancel
import com.app.ui.nav.*
import com.app.ui.ui.compose.lastClickTime
import com.app.user.account.register.viewModel.*
import com.app.user.account.setting.vm.*
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppTest {

    /**
     * Connection count before start-up, so a test can wait for one new socket.
     */
    private val sockets = Backend.connections.size
    private val app = run {
        LocalUserUtils.appUser.value = null
        Backend.start()
        RuntimeEnvironment.getApplication()
    }
    private val nav = Nav3Controller()

    /**
     * Each miss idles the main looper so posted work and toasts run, then sleeps 10 ms; after 5000
     * ms, check throws "timed out".
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun signIn(id: String, password: String = "old") = Backend.issueToken(id).also {
        Backend.accounts[id] = Backend.Account(id, password)
        LocalUserUtils.setToken(it, 0, "")
        LocalUserUtils.setAppUserBean(AppUserBean(id))
    }

    @Test
    fun startInitialisesMainProcess() {
        assertSame(app, getAppContext())
        assertEquals(setOf("check_token", "refresh_level"), WorkManager.getInstance(app).uniqueWork.keys)
        assertTrue(File(app.cacheDir, "pdf").isDirectory)
        assertEquals("No Login", Firebase.crashlytics.userId)
        await { Backend.connections.size > sockets }
        ShadowApplication.setProcessName("com.app.chief:remote")
        Firebase.crashlytics.setUserId("before")
        MyApplication().onCreate()
        assertEquals("before", Firebase.crashlytics.userId)
    }

    @Test
    fun deviceInfo() {
        // Expects a "name(code)" version and a "v"-prefixed tag, '+' between words in the encoded
        // model and name, and the global device_name setting preferred over the model once it is
        // set.
        assertEquals("1.4.0(12)", DeviceUtils.getVersionName())
        assertEquals("v1.4.0", DeviceUtils.getVersionTag())
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 7")
        assertEquals("Google+Pixel+7", DeviceUtils.getEncodedDeviceModel())
        assertEquals("Pixel+7", DeviceUtils.getEncodedDeviceName())
        Settings.Global.putString(app.contentResolver, "device_name", "My phone")
        assertEquals("My+phone", DeviceUtils.getEncodedDeviceName())
    }

    @Test
    fun initPwd() {
        signIn("1", "")
        val vm = SettingPwdVM().apply { bindController(nav) }
        vm.state.password.value = TextFieldValue("secret")
        vm.event.onInitPwdRequested()
        await { vm.state.loadState.value == Cancel }
        assertEquals(listOf(UserScreen.PwdInitDone), nav.backStack)
        assertEquals("secret", Backend.accounts["1"]!!.password)
        val token = LocalUserUtils.accessToken
        await { Backend.connections.last().token == token }
        System.setProperty("app.server", "http://localhost:1/")
        vm.event.onInitPwdRequested()
        await { vm.state.loadState.value == Cancel }
        assertEquals(token, LocalUserUtils.accessToken)
        assertEquals(1, nav.backStack.size)
    }

    @Test
    fun resetPwd() {
        Backend.accounts["2"] = Backend.Account("2", "old")
        Backend.resetKeys["key"] = "2"
        val vm = SettingNewPwdVM().apply { bindController(nav) }
        vm.state.password.value = TextFieldValue("new")
        repeat(2) {
            vm.event.onResetPwdRequested("key")
            await { vm.state.loadState.value == Cancel }
        }
        assertEquals("new", Backend.accounts["2"]!!.password)
        assertEquals(listOf(UserScreen.PwdResetDone), nav.backStack)
        assertEquals("Reset session expired", getTextOfLatestToast())
    }

    @Test
    fun changePwdByCode() {
        val vm = ChangePwdVM()
        // Only the old password is set, so the new one stays empty.
        fun change(old: String) {
            vm.state.oldPwd.value = TextFieldValue(old)
            vm.event.onChangePwdRequested()
            await { vm.state.loadState.value == Cancel }
        }
        val token = signIn("3")
        change("bad")
        assertEquals("Wrong old password", vm.state.errorMsg.value)
        assertTrue(vm.state.showErrorDialog.value)
        change("old")
        assertEquals("", LocalUserUtils.accessToken)
        assertNull(Backend.tokens[token])
        signIn("4")
        Backend.accounts["4"]!!.frozen = true
        change("old")
        assertNull(LocalUserUtils.appUser.value)
        assertEquals(AuthEvent.Frozen("Account frozen"), runBlocking { AuthManager.events.first() })
    }

    @Test
    fun deviceUnbind() {
        signIn("5")
        Backend.accounts["5"]!!.device = "phone"
        val vm = AccountSettingVM()
        for (id in listOf("5", "x")) {
            // Saving first gives "x" a key, so its removal is actually checked.
            LocalUserUtils.save(AppUserBean(id))
            vm.event.onDeviceUnbind(AppUserBean(id))
            await { vm.state.loadState.value == Cancel }
            assertTrue(app.getSharedPreferences("user", 0).all.keys.none { it.endsWith(id) })
        }
        assertNull(Backend.accounts["5"]!!.device)
    }

    @Test
    fun switchAccount() {
        val token = signIn("6")
        Backend.accounts["6"]!!.level = 3
        val rejected = signIn("7")
        val vm = AccountSettingVM().apply { bindController(nav) }
        vm.event.onSwitchAccount(AppUserBean("6"))
        await { vm.state.loadState.value == Cancel }
        assertEquals(listOf(HomeScreen.Main), nav.backStack)
        assertEquals(AppUserBean("6", 3), LocalUserUtils.appUser.value)
        await { Backend.connections.last().token == token }
        Backend.tokens.remove(rejected)
        vm.event.onSwitchAccount(AppUserBean("7"))
        await { vm.state.loadState.value == Cancel }
        assertEquals(UserScreen.Login(true), nav.backStack.last())
    }

    @Test
    fun workers() = runBlocking {
        val token = signIn("8")
        Backend.accounts["8"]!!.level = 2
        RefreshLevelWorker(app, WorkerParameters()).doWork()
        assertEquals(AppUserBean("8", 2), LocalUserUtils.appUser.value)
        Backend.tokens.remove(token)
        CheckTokenWorker(app, WorkerParameters()).doWork()
        assertNull(LocalUserUtils.appUser.value)
    }

    @Test
    fun clickFiresAfterInterval() {
        var fired = ""
        val action = ChartEventAction({ fired += "C" }, { fired += "A" })
        val now = System.currentTimeMillis()
        for (time in listOf(now, now - 500)) {
            ChartUIClick(time, action)()
            ChartUIAlternateClick(time, action)()
        }
        assertEquals("CA", fired)
        assertTrue(lastClickTime - now in 0..100)
    }

    @Test
    fun disposeUnsubscribesByExchange() {
        await { Backend.connections.size > sockets }
        val option = SubscribeType.USOptionTrade("AAPL")
        val trade = SubscribeType.Trade("AAPL")
        val kline = SubscribeType.Trade("TSLA")
        ChartUIDisposable(kline, Exchange.USOption.type, option, trade).dispose()
        ChartUIDisposable(kline, "NASDAQ", option, trade).dispose()
        val frames = Backend.connections.last().frames
        await { frames.size == 4 }
        val expected = listOf("trade.TSLA", "option_trade.AAPL", "trade.TSLA", "trade.AAPL")
        assertEquals(expected.map { """{"op":"unsubscribe","channel":"$it"}""" }, frames)
    }

    private var asked = 0

    /**
     * Returns the result the verify callback reported, or null if the callback has not run by the
     * time verify returns; asked counts calls to the id provider.
     */
    private fun captcha(id: String?): Pair<Boolean, String>? {
        var result: Pair<Boolean, String>? = null
        runBlocking { GeeUtils.init({ asked++; id }) {} }
        GeeUtils.verify { ok, response -> result = ok to response }
        return result
    }

    @Test
    fun captchaInitVerifyRelease() {
        GeeUtils.release()
        assertEquals(true to """{"displayMode":0,"captcha_id":"gee-id","lang":"en"}""", captcha("gee-id"))
        assertTrue(captcha("other")!!.second.contains("gee-id"))
        GeeUtils.release()
        assertTrue(captcha("other")!!.second.contains("other"))
        assertEquals(2, asked)
    }

    @Test
    fun captchaWithoutClientAndDisplayMode() {
        GeeUtils.release()
        assertEquals(false to app.getString(R.string.common_network_disabled), captcha(null))
        for ((stored, sent) in listOf(1 to 2, 2 to 1, 5 to 0)) {
            MMKV.defaultMMKV().encode(MMKVHelper.DISPLAY_MODE, stored)
            GeeUtils.release()
            assertTrue(captcha("id")!!.second.contains("\"displayMode\":$sent"))
        }
        assertEquals(4, asked)
    }
}
