/*
 * Looks up a string resource through the app Context, so LocalApplication must be initialised
 * first.
 */
package com.app.base.utils.kt

import androidx.annotation.StringRes
import com.app.base.utils.getAppContext

fun getString(@StringRes id: Int): String = getAppContext().getString(id)
