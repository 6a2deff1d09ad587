// Stand-in for the app's backend (not to be had here): accounts, tokens, reset keys and device
// bindings in memory, the SSO calls answered by their rules, and the market socket on /ws.
// start() runs it on a free port and points the "app.server" and "app.socket" settings at it.
package com.app.backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object Backend : Dispatcher() {

    class Account(val userId: String, var password: String, var frozen: Boolean = false, var level: Int = 0, var device: String? = null)

    class Connection(val token: String) : WebSocketListener() {
        val frames = CopyOnWriteArrayList<String>()
        val subscriptions = mutableSetOf<String>()

        override fun onMessage(webSocket: WebSocket, text: String) {
            frames += text
            val frame = JsonParser.parseString(text).asJsonObject
            val channel = frame["channel"].asString
            if (frame["op"].asString == "subscribe") subscriptions += channel else subscriptions -= channel
        }
    }

    val accounts = mutableMapOf<String, Account>()
    val tokens = mutableMapOf<String, String>() // access token -> userId
    val resetKeys = mutableMapOf<String, String>() // reset session key -> userId
    val connections = CopyOnWriteArrayList<Connection>()
    private val server by lazy { MockWebServer().apply { dispatcher = Backend; start() } }

    fun start() {
        System.setProperty("app.server", server.url("/").toString())
        System.setProperty("app.socket", "ws://${server.hostName}:${server.port}/ws")
    }

    fun issueToken(userId: String) = UUID.randomUUID().toString().also { tokens[it] = userId }

    private fun setPassword(account: Account, password: String) {
        account.password = password
        tokens.values.removeAll { it == account.userId }
    }

    private fun reply(code: Any, msg: String, data: Any? = null) =
        MockResponse(body = Gson().toJson(mapOf("code" to code, "msg" to msg, "data" to data)))

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val token = request.headers["Authorization"].orEmpty()
        val account = tokens[token]?.let(accounts::get)
        val body = JsonParser.parseString(request.body?.utf8().orEmpty().ifEmpty { "{}" }).asJsonObject
        fun arg(key: String) = body[key].asString
        return when (request.target) {
            "/ws" -> MockResponse.Builder().webSocketUpgrade(Connection(token).also { connections += it }).build()
            "/sso/checkToken" -> reply(0, "ok", arg("token") in tokens)
            "/sso/unbindDevice" -> reply(0, "ok").also { accounts[arg("userId")]?.device = null }
            "/sso/resetPwd" -> resetKeys.remove(arg("sessionKey"))?.let {
                setPassword(accounts.getValue(it), arg("password"))
                reply("0", "Password reset")
            } ?: reply("1", "Reset session expired")
            else -> when {
                account == null -> reply(401, "Not signed in")
                request.target == "/user/info" -> reply(0, "ok", mapOf("userId" to account.userId, "level" to account.level))
                request.target == "/sso/initPwd" -> {
                    setPassword(account, arg("password"))
                    reply(0, "ok", mapOf("accessToken" to issueToken(account.userId),
                        "accessTokenExpire" to System.currentTimeMillis() + 86_400_000, "refreshToken" to UUID.randomUUID()))
                }
                request.target != "/sso/changePwd" -> MockResponse(code = 404)
                account.frozen -> reply(6, "Account frozen")
                account.password != arg("oldPassword") -> reply(4, "Wrong old password")
                else -> reply(0, "Password changed").also { setPassword(account, arg("newPassword")) }
            }
        }
    }
}
