// Stand-in for MMKV: its native library can't load on the JVM, so values are kept in the app's
// SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun decodeInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)

    fun encode(key: String, value: Int) = prefs.edit().putInt(key, value).commit()

    companion object {
        private lateinit var context: Context

        // MMKV's initialize returns its root directory path, but this one returns nothing.
        fun initialize(context: Context) {
            this.context = context
        }

        fun defaultMMKV() = MMKV(context.getSharedPreferences("mmkv", Context.MODE_PRIVATE))
    }
}
