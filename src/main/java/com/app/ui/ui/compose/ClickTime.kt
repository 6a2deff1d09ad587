package com.app.ui.ui.compose

/**
 * The shortest time in ms between two clicks that both count.
 */
fun getClickInterval(): Long = 500

var lastClickTime = 0L
    private set

fun setLastClickTime(time: Long) {
    lastClickTime = time
}
