/*
 * Buffers auth events such as Frozen for collectors of events; sendEvent never suspends, and each
 * event reaches only one collector.
 */
package com.app.net

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

sealed class AuthEvent {
    data class Frozen(val msg: String) : AuthEvent()
}

object AuthManager {

    private val channel = Channel<AuthEvent>(Channel.BUFFERED)

    val events = channel.receiveAsFlow()

    fun sendEvent(event: AuthEvent) {
        channel.trySend(event)
    }
}
