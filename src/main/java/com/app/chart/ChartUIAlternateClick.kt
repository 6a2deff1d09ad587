/*
 * Alternate-click handler built with a reference time. invoke measures the gap from that time and
 * never reads lastClickTime, so debouncing depends on the value the caller passes. With the 500 ms
 * interval, time = now - 500 fires, while time = now does not.
 */
package com.app.chart

import com.app.chart.state.ChartEventAction
import com.app.ui.ui.compose.getClickInterval
import com.app.ui.ui.compose.setLastClickTime

class ChartUIAlternateClick(
    private val time: Long,
    private val eventAction: ChartEventAction?,
) : () -> Unit {
    /**
     * Fires onAlternateClick only when at least getClickInterval() ms have passed since time, then
     * records now.
     */
    override fun invoke() {
        val now = System.currentTimeMillis()
        if (now - time >= getClickInterval()) {
            eventAction?.onAlternateClick?.invoke()
            // Stamps even when eventAction or its callback is null.
            setLastClickTime(now)
        }
    }

}
