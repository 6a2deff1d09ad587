/*
 * Maps a subscription to its channel name; for example, Trade("AAPL") gives "trade.AAPL".
 */
package com.app.socket.bean

sealed class SubscribeType(val channel: String) {
    class Trade(symbol: String) : SubscribeType("trade.$symbol")
    class USOptionTrade(symbol: String) : SubscribeType("option_trade.$symbol")
}
