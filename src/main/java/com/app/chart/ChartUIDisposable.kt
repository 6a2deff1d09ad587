/*
 * Compose disposal result that drops a chart's socket subscriptions when its effect leaves
 * composition.
 */
package com.app.chart

import androidx.compose.runtime.DisposableEffectResult
import com.app.base.bean.type.Exchange
import com.app.socket.SocketManage
import com.app.socket.bean.SubscribeType

class ChartUIDisposable(
    private val subscribeType: SubscribeType,
    private val exchange: String,
    private val tradeOptionSocket: SubscribeType.USOptionTrade,
    private val tradeSocket: SubscribeType.Trade,
) : DisposableEffectResult {
    override fun dispose() {
        SocketManage.unsubscribe(subscribeType)
        // Only one trade stream is dropped: the option stream for US options, the plain trade
        // stream otherwise.
        if (exchange == Exchange.USOption.type) {
            SocketManage.unsubscribe(tradeOptionSocket)
        } else {
            SocketManage.unsubscribe(tradeSocket)
        }
    }
}
