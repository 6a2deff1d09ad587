package com.app.base.utils

import android.os.Build
import android.provider.Settings
import com.app.base.LocalApplication
import java.net.URLEncoder

/**
 * Represents information about a device.
 *
 * This object dynamically retrieves some values (like OS name/version and device model)
 * and provides a setter for the registrationId.
 */
object DeviceUtils {

    private var registrationId: String = ""

    /**
     * Returns "name(code)" and, on any failure, a fixed fallback string instead of throwing.
     */
    fun getVersionName(): String {
        return try {
            val context = LocalApplication.getContext()
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = packageInfo.versionName
            val versionCode = packageInfo.versionCode
            "$versionName($versionCode)"
        } catch (t: Throwable) {
            "0.7.2(83)"
        }
    }

    /**
     * URL-encoded for query use; falls back from the user-set device name to Build.MODEL.
     */
    fun getEncodedDeviceName(): String {
        // Attempt to get the user-customized device name, falling back to model if not set.
        return URLEncoder.encode(Settings.Global.getString(LocalApplication.getContext().contentResolver, "device_name") ?: Build.MODEL ?: "Unknown Device", "UTF-8")
    }

    /**
     * trim drops the stray space when the manufacturer or model is blank; "Google Pixel 7" encodes
     * to "Google+Pixel+7".
     */
    fun getEncodedDeviceModel(): String {
        // Combine Manufacturer and Model for a more complete description.
        return URLEncoder.encode("${Build.MANUFACTURER} ${Build.MODEL}".trim(), "UTF-8")
    }

    fun getOsName(): String {
        return "Android"
    }

    fun getOsVersion(): String {
        // Build.VERSION.RELEASE gives the user-visible version string
        return Build.VERSION.RELEASE
    }

    fun getRegistrationId(): String {
        return registrationId
    }

    /**
     * Unlike getVersionName, a failure here propagates to the caller.
     */
    fun getVersionTag(): String {
        val context = LocalApplication.getContext()
        return "v" + context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    /**
     * Sets the registration ID.
     *
     * @param registrationId The registration ID string to set.
     */
    fun setRegistrationId(registrationId: String) {
        this.registrationId = registrationId
    }
}
