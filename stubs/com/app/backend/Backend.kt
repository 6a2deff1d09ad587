// Stand-in for the app's backend, which can't be had here: one small MockWebServer that keeps
// accounts, passwords, tokens, frozen flags, levels, reset session keys and device bindings in
// memory and answers the SSO calls by their rules, and that takes the market WebSocket on /ws,
// keeping per connection the frames it receives and the subscriptions they leave.
// start() runs it on a free port and points the app's "app.server" and "app.socket" settings at it.
package com.app.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object Backend : Dispatcher() {

    class Account(val userId: String, var password: String, var frozen: Boolean = false, var level: Int = 0, var device: String? = null)

    class Connection(val token: String?) {
        val frames = CopyOnWriteArrayList<String>()
        val subscriptions = mutableSetOf<String>()
    }

    val accounts = mutableMapOf<String, Account>()
    val tokens = mutableMapOf<String, String>()      // access token -> userId
    val resetKeys = mutableMapOf<String, String>()   // reset session key -> userId
    val connections = CopyOnWriteArrayList<Connection>()

    private val gson = Gson()
    private val server by lazy { MockWebServer().apply { dispatcher = Backend; start() } }

    fun start() {
        System.setProperty("app.server", server.url("/").toString())
        System.setProperty("app.socket", "ws://${server.hostName}:${server.port}/ws")
    }

    fun issueToken(userId: String) = UUID.randomUUID().toString().also { tokens[it] = userId }

    private fun revokeTokens(userId: String) = tokens.values.removeAll { it == userId }

    private fun reply(code: Any, msg: String, data: Any? = null) =
        MockResponse(body = gson.toJson(mapOf("code" to code, "msg" to msg, "data" to data)))

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val token = request.headers["Authorization"] ?: ""
        val account = tokens[token]?.let { accounts[it] }
        val body = JsonParser.parseString(request.body?.utf8().orEmpty().ifEmpty { "{}" }).asJsonObject
        fun JsonObject.str(key: String) = get(key).asString
        return when (request.target) {
            "/ws" -> MockResponse.Builder().webSocketUpgrade(socketListener(Connection(token).also { connections += it })).build()
            "/sso/checkToken" -> reply(0, "ok", body.str("token") in tokens)
            "/sso/resetPwd" -> {
                val userId = resetKeys.remove(body.str("sessionKey")) ?: return reply("1", "Reset session expired")
                accounts.getValue(userId).password = body.str("password")
                revokeTokens(userId)
                reply("0", "Password reset")
            }
            "/sso/unbindDevice" -> {
                accounts[body.str("userId")]?.device = null
                reply(0, "Device unbound")
            }
            else -> if (account == null) reply(401, "Not signed in") else when (request.target) {
                "/sso/initPwd" -> {
                    account.password = body.str("password")
                    revokeTokens(account.userId)
                    val expire = System.currentTimeMillis() + 7 * 24 * 3600_000L
                    reply(0, "ok", mapOf("accessToken" to issueToken(account.userId), "accessTokenExpire" to expire,
                        "refreshToken" to UUID.randomUUID().toString()))
                }
                "/sso/changePwd" -> when {
                    account.frozen -> reply(6, "Account frozen")
                    account.password != body.str("oldPassword") -> reply(4, "Wrong old password")
                    else -> {
                        account.password = body.str("newPassword")
                        revokeTokens(account.userId)
                        reply(0, "Password changed")
                    }
                }
                "/user/info" -> reply(0, "ok", mapOf("userId" to account.userId, "level" to account.level))
                else -> MockResponse(code = 404)
            }
        }
    }

    private fun socketListener(connection: Connection) = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            connection.frames += text
            val frame = JsonParser.parseString(text).asJsonObject
            val channel = frame["channel"].asString
            if (frame["op"].asString == "subscribe") connection.subscriptions += channel
            else connection.subscriptions -= channel
        }
    }
}
