package com.rendanix.ai.remote

import android.content.Context
import com.rendanix.ai.net.connectivity.ConnectOptions
import com.rendanix.ai.net.connectivity.ConnectResult
import com.rendanix.ai.net.connectivity.Ipv6Support
import com.rendanix.ai.net.connectivity.RaceRouteConnector
import com.rendanix.ai.net.connectivity.SharedPrefsEndpointMemory
import com.rendanix.ai.net.connectivity.pinnedClient
import com.rendanix.ai.net.connectivity.text
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * The connection to the paired desktop. [connect] races the desktop's hosts
 * (CompositeRouteConnector over RaceRouteConnector, the last good host kept in
 * SharedPrefsEndpointMemory, IPv6 ranked by Ipv6Support), then opens the desktop's frame stream:
 * a WebSocket pinned to the fingerprint whose binary messages are SWDF frames
 * ([DesktopFrameCodec]), emitted on [events].
 */
class RemoteClient(context: Context) {

    sealed class State {
        data object Idle : State()
        data object Connecting : State()
        data class Connected(val route: Route) : State()
        data class Failed(val message: String) : State()
    }

    private val memory = SharedPrefsEndpointMemory(context)

    private val _lastResult = MutableStateFlow<ConnectResult?>(null)

    /** The last race, for the route diagnostics. */
    val lastResult: StateFlow<ConnectResult?> = _lastResult.asStateFlow()

    private val connector = CompositeRouteConnector(
        listOf(
            RaceRouteConnector(
                optionsFor = { ConnectOptions(memory = memory, ipv6Available = Ipv6Support.detect()) },
                onResult = { _lastResult.value = it },
            ),
        ),
    )

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /** Replays the latest event, so a screen opened later still shows the last frame. */
    private val _events = MutableSharedFlow<WsEvent>(replay = 1, extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<WsEvent> = _events.asSharedFlow()

    @Volatile private var route: Route? = null
    @Volatile private var http: OkHttpClient? = null
    @Volatile private var socket: WebSocket? = null

    /** Finds a route to the desktop and opens its frame stream. */
    @Throws(RemoteException.NoRoute::class)
    suspend fun connect(info: ConnectionInfo): Route {
        socket?.close(1000, null)
        socket = null
        _state.value = State.Connecting
        val found = try {
            connector.resolve(info, route) ?: throw RemoteException.NoRoute("No usable route to the desktop.")
        } catch (e: RemoteException) {
            _state.value = State.Failed(e.message.orEmpty())
            throw e
        }
        val client = pinnedClient(info.fingerprint)
        route = found
        http = client
        socket = client.newWebSocket(Request.Builder().url("${found.baseUrl}/frames").build(), FrameListener())
        _state.value = State.Connected(found)
        return found
    }

    /** GET [path] on the connected desktop; the body of its 2xx answer. */
    suspend fun get(path: String): String {
        val base = route?.baseUrl ?: throw IllegalStateException("Not connected to the desktop")
        return http!!.newCall(Request.Builder().url(base + path).build()).text()
    }

    /** Emits only for the current socket, so a replaced stream stays silent. */
    private inner class FrameListener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            if (webSocket === socket) DesktopFrameCodec.decode(bytes.toByteArray())?.let { _events.tryEmit(it) }
        }

        /** The desktop closes the stream: answer its close, as the protocol asks. */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocket === socket) _events.tryEmit(WsEvent.Closed(reason.ifEmpty { "closed ($code)" }))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (webSocket === socket) _events.tryEmit(WsEvent.Closed(t.message ?: t.javaClass.simpleName))
        }
    }
}
