/*
 * Keeps at most one market WebSocket. connect closes any open socket, then opens one to the
 * "app.socket" URL carrying the current access token, so reconnecting after a sign-in uses the new
 * token. Sends made while no socket is open are skipped.
 */
package com.app.socket

import com.app.base.bean.user.LocalUserUtils
import com.app.socket.bean.SubscribeType
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object SocketManage {

    private val client = OkHttpClient()
    private var socket: WebSocket? = null

    fun connect() {
        disconnect()
        val request = Request.Builder().url(System.getProperty("app.socket", "ws://localhost:8080/ws"))
            .header("Authorization", LocalUserUtils.accessToken).build()
        socket = client.newWebSocket(request, object : WebSocketListener() {})
    }

    fun disconnect() {
        // 1000 is the WebSocket normal-closure code.
        socket?.close(1000, null)
        socket = null
    }

    fun unsubscribe(type: SubscribeType) {
        socket?.send(Gson().toJson(mapOf("op" to "unsubscribe", "channel" to type.channel)))
    }
}
