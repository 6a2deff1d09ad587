/*
 * Optional chart tap callbacks; the click handlers skip one that is null.
 */
package com.app.chart.state

class ChartEventAction(
    val onClick: (() -> Unit)? = null,
    val onAlternateClick: (() -> Unit)? = null,
)
