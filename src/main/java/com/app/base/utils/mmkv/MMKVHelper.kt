/*
 * Reads the display mode from the default MMKV store, giving 0 when unset; MMKV must be
 * initialised first.
 */
package com.app.base.utils.mmkv

import com.tencent.mmkv.MMKV

object MMKVHelper {

    const val DISPLAY_MODE = "display_mode"

    fun getDisplayMode(): Int = MMKV.defaultMMKV().decodeInt(DISPLAY_MODE, 0)
}
