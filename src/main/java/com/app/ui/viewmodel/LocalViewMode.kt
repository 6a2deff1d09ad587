/*
 * One app-wide Compose string state, so readers recompose when it changes.
 */
package com.app.ui.viewmodel

import androidx.compose.runtime.mutableStateOf

object LocalViewMode {
    val refreshKey = mutableStateOf("")
}
