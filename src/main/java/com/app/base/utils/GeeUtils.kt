/*
 * Keeps one shared GeeTest captcha client for the app. init builds it once: it reuses a cached
 * captcha id or fetches one through the supplied callback, then routes the client's success and
 * failure events to a stored callback. verify stores the caller's callback and starts
 * verification, so events always reach whoever called verify last. release destroys the client and
 * clears the id, so the next init starts from scratch. If init has not built a client, verify
 * fails at once.
 */
package com.app.base.utils

import com.app.base.R
import com.app.base.utils.kt.getString
import com.app.base.utils.mmkv.MMKVHelper
import com.geetest.captcha.GTCaptcha4Client
import com.geetest.captcha.GTCaptcha4Config

object GeeUtils {

    private var gtCaptcha4Client: GTCaptcha4Client? = null
    private var geeId: String? = null

    private var result: ((Boolean, String) -> Unit)? = null

    suspend fun init(info: suspend () -> String?, onFail: () -> Unit) {
        // Once a client exists, later calls return here, so they neither fetch an id nor call
        // onFail.
        if (gtCaptcha4Client != null) return
        // Stored modes 1 and 2 swap; any other value becomes 0.
        val displayMode = when (MMKVHelper.getDisplayMode()) {
            1 -> 2
            2 -> 1
            else -> 0
        }
        val config: GTCaptcha4Config =
            GTCaptcha4Config.Builder().setDebug(false).setTimeOut(10000)
                .setLanguage(LocaleUtils.getLocale().language)
                .setParams(mapOf("displayMode" to displayMode)).setCanceledOnTouchOutside(true)
                .build()
        if (geeId == null) geeId = info()

        val id = geeId
        if (id != null) {
            gtCaptcha4Client =
                GTCaptcha4Client.getClient(getAppContext()).init(id, config)
            gtCaptcha4Client?.apply {
                addOnSuccessListener(object : GTCaptcha4Client.OnSuccessListener {
                    override fun onSuccess(status: Boolean, response: String) {
                        result?.invoke(status, response)
                    }
                })
                addOnFailureListener(object : GTCaptcha4Client.OnFailureListener {
                    override fun onFailure(error: String) {
                        result?.invoke(false, error)
                    }
                })
                setLogEnable(false)
            }
        } else onFail()
    }

    @JvmStatic
    fun getResult() = result

    /**
     * Clearing geeId makes the next init fetch the id again.
     */
    fun release() {
        gtCaptcha4Client?.destroy()
        gtCaptcha4Client = null
        geeId = null
    }

    fun verify(result: (Boolean, String) -> Unit) {
        this.result = result
        // With no client, the callback gets false and a localized network message straight away.
        gtCaptcha4Client?.verifyWithCaptcha()
            ?: result.invoke(false, getString(R.string.common_network_disabled))
    }

}
