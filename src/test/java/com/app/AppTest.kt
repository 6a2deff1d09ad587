package com.app

import android.os.Build
import android.provider.Settings
import androidx.work.WorkManager
import com.app.backend.Backend
import com.app.base.bean.user.LocalUserUtils
import com.app.base.utils.DeviceUtils
import com.app.base.utils.getAppContext
import com.app.main.MyApplication
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowBuild
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppTest {

    @Test
    fun startInitialisesMainProcess() {
        LocalUserUtils.appUser.value = null
        val sockets = Backend.connections.size
        val app = startApp()
        assertEquals("No Login", Firebase.crashlytics.userId)
        assertSame(app, getAppContext())
        assertEquals(setOf("check_token", "refresh_level"), WorkManager.getInstance(app).uniqueWork.keys)
        assertTrue(File(app.cacheDir, "pdf").isDirectory)
        await { Backend.connections.size > sockets }
    }

    @Test
    fun otherProcessSkipsStart() {
        startApp()
        ShadowApplication.setProcessName("com.app.chief:remote")
        Firebase.crashlytics.setUserId("before")
        MyApplication().onCreate()
        assertEquals("before", Firebase.crashlytics.userId)
    }

    @Test
    fun deviceInfo() {
        val app = startApp()
        assertEquals("1.4.0(12)", DeviceUtils.getVersionName())
        assertEquals("v1.4.0", DeviceUtils.getVersionTag())
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 7")
        assertEquals("Google+Pixel+7", DeviceUtils.getEncodedDeviceModel())
        assertEquals("Pixel+7", DeviceUtils.getEncodedDeviceName())
        Settings.Global.putString(app.contentResolver, "device_name", "My phone")
        assertEquals("My+phone", DeviceUtils.getEncodedDeviceName())
        assertEquals(Build.VERSION.RELEASE, DeviceUtils.getOsVersion())
    }
}
