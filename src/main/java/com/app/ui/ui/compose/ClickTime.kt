/*
 * Shared click debounce values: a fixed 500 ms interval and the time of the last accepted click.
 */
package com.app.ui.ui.compose

fun getClickInterval(): Long = 500

var lastClickTime = 0L
    private set

fun setLastClickTime(time: Long) {
    lastClickTime = time
}
