// Stand-in for the Geetest captcha SDK (not served here): the members the app calls. Verification
// answers through the listeners from the client's id and config: a blank id fails.
package com.geetest.captcha

import android.content.Context
import com.google.gson.Gson

class GTCaptcha4Config(val language: String, val params: Map<String, Any>) {

    class Builder {
        private var language = ""
        private var params = emptyMap<String, Any>()

        fun setDebug(debug: Boolean) = this
        fun setTimeOut(timeOut: Int) = this
        fun setLanguage(language: String) = apply { this.language = language }
        fun setParams(params: Map<String, Any>) = apply { this.params = params }
        fun setCanceledOnTouchOutside(canceled: Boolean) = this
        fun build() = GTCaptcha4Config(language, params)
    }
}

class GTCaptcha4Client {

    interface OnSuccessListener {
        fun onSuccess(status: Boolean, response: String)
    }

    interface OnFailureListener {
        fun onFailure(error: String)
    }

    private var captchaId = ""
    private lateinit var config: GTCaptcha4Config
    private var onSuccess: OnSuccessListener? = null
    private var onFailure: OnFailureListener? = null

    fun init(captchaId: String, config: GTCaptcha4Config) = apply {
        this.captchaId = captchaId
        this.config = config
    }

    fun addOnSuccessListener(listener: OnSuccessListener) = apply { onSuccess = listener }

    fun addOnFailureListener(listener: OnFailureListener) = apply { onFailure = listener }

    fun setLogEnable(enable: Boolean) = this

    /**
     * Calls a listener at once on the calling thread and shows nothing, unlike the Geetest SDK,
     * which shows a captcha challenge before answering.
     */
    fun verifyWithCaptcha() = apply {
        if (captchaId.isBlank()) onFailure?.onFailure("invalid captcha id")
        else onSuccess?.onSuccess(true, Gson().toJson(config.params + ("captcha_id" to captchaId) + ("lang" to config.language)))
    }

    fun destroy() {
        onSuccess = null
        onFailure = null
    }

    companion object {
        fun getClient(context: Context) = GTCaptcha4Client()
    }
}
