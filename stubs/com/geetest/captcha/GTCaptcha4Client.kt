// Stand-in for the Geetest captcha SDK (not served by any registry here, and its captcha service
// can't be rebuilt): only the members the app calls. Verification answers through the listeners
// from the id and config the client was given: a blank id fails, any other succeeds.
package com.geetest.captcha

import android.content.Context
import com.google.gson.Gson

class GTCaptcha4Config private constructor(val language: String?, val params: Map<String, Any>) {

    class Builder {
        private var language: String? = null
        private var params: Map<String, Any> = emptyMap()

        fun setDebug(debug: Boolean) = this
        fun setTimeOut(timeOut: Int) = this
        fun setLanguage(language: String) = apply { this.language = language }
        fun setParams(params: Map<String, Any>) = apply { this.params = params }
        fun setCanceledOnTouchOutside(canceled: Boolean) = this
        fun build() = GTCaptcha4Config(language, params)
    }
}

class GTCaptcha4Client private constructor() {

    interface OnSuccessListener {
        fun onSuccess(status: Boolean, response: String)
    }

    interface OnFailureListener {
        fun onFailure(error: String)
    }

    private var captchaId = ""
    private lateinit var config: GTCaptcha4Config
    private val successListeners = mutableListOf<OnSuccessListener>()
    private val failureListeners = mutableListOf<OnFailureListener>()

    fun init(captchaId: String, config: GTCaptcha4Config) = apply {
        this.captchaId = captchaId
        this.config = config
    }

    fun addOnSuccessListener(listener: OnSuccessListener) = apply { successListeners += listener }

    fun addOnFailureListener(listener: OnFailureListener) = apply { failureListeners += listener }

    fun setLogEnable(enable: Boolean) = this

    fun verifyWithCaptcha() = apply {
        if (captchaId.isBlank()) {
            failureListeners.forEach { it.onFailure("invalid captcha id") }
        } else {
            val response = mapOf("captcha_id" to captchaId, "lang" to config.language) + config.params
            successListeners.forEach { it.onSuccess(true, Gson().toJson(response)) }
        }
    }

    fun destroy() {
        successListeners.clear()
        failureListeners.clear()
    }

    companion object {
        fun getClient(context: Context) = GTCaptcha4Client()
    }
}
