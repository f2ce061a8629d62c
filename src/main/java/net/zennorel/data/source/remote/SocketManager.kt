/*
 * Owns one WebSocket connection to the chat backend. Parsed server messages are published as a
 * SharedFlow of SocketEvent, and the connection status as a StateFlow of SocketState. connect
 * opens a socket with the access token in the query string. The listener updates the state and,
 * after a disconnect while reconnection is wanted, starts a ReconnectRunnable chain on a
 * main-looper Handler. That runnable reads and writes webSocket, totalWaitTime and
 * reconnectionIndex directly, and resetReconnection stops its chain and arms the next one.
 */
package net.zennorel.data.source.remote

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFactory
import com.neovisionaries.ws.client.WebSocketFrame
import com.neovisionaries.ws.client.WebSocketState
import java.io.IOException
import java.net.URI
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import socket.SocketEvent
import socket.SocketState
import socket.message.MessageProcessor

class SocketManager(private val scope: CoroutineScope) {
    private val url: String = ServerHosts.resolve("wss://socket.chat-backend.example")

    private val messageProcessor: MessageProcessor = MessageProcessor()

    internal var webSocket: WebSocket? = null
    /**
     * Starts false and is set only by resetReconnection. A disconnect before the first successful
     * connect therefore starts no chain, and repeated disconnects while a chain runs never post a
     * second one.
     */
    private var goConnect: Boolean = false
    /**
     * Records when the chain started, in epoch milliseconds; ReconnectRunnable subtracts it from
     * the current time.
     */
    internal var totalWaitTime: Long = 0
    internal var reconnectionIndex: Int = 0
    internal val handlerReconnectUser: Handler = Handler(Looper.getMainLooper())

    /**
     * Set by connect and cleared by disconnect, so a disconnect the caller asked for never
     * triggers reconnection.
     */
    private var shouldReconnect = false

    private val socketMessagePublisher = MutableSharedFlow<SocketEvent>()

    val socketMessageFlow: SharedFlow<SocketEvent> get() = socketMessagePublisher.asSharedFlow()

    private val _socketState = MutableStateFlow(SocketState.DISCONNECTED)
    val socketState: StateFlow<SocketState> = _socketState.asStateFlow()

    private val runnableReconnect = ReconnectRunnable(this)

    private fun runPendingConnect() {
        if (goConnect) {
            goConnect = false
            totalWaitTime = System.currentTimeMillis()
            reconnectionIndex = 0
            handlerReconnectUser.postDelayed(runnableReconnect, RECONNECTION_INTERVALS[0])
        }
    }

    /**
     * Emitting in a new coroutine keeps the socket's listener thread from waiting on collectors;
     * with no subscriber, the event is dropped.
     */
    private fun dispatchEvent(event: SocketEvent) {
        scope.launch {
            socketMessagePublisher.emit(event)
        }
    }

    /**
     * Creates the socket factory, set up with a TLS context.
     *
     * @return The socket factory.
     */
    private fun createWebSocketFactory(): WebSocketFactory {
        val factory = WebSocketFactory()
        try {
            val context = SSLContext.getInstance("TLS")
            try {
                // Null arguments select the platform's default key managers, trust managers and
                // random source.
                context.init(null, null, null)
            } catch (cause: KeyManagementException) {
                throw RuntimeException("Failed to initialize an SSLContext.", cause)
            }
            factory.sslContext = context
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        factory.verifyHostname = true
        return factory
    }

    fun connect(accessToken: String) {
        shouldReconnect = true
        // An existing socket is only replaced once it is closing or closed
        if (webSocket != null &&
            webSocket!!.state != WebSocketState.CLOSING &&
            webSocket!!.state != WebSocketState.CLOSED
        ) {
            return
        }
        setSocketState(SocketState.CONNECTING)

        try {
            val factory = createWebSocketFactory()

            val uri = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter(TOKEN_PARAM_NAME, accessToken)
                .build()
            webSocket = factory.createSocket(URI.create(uri.toString()), 0)
            val webSocketListener = object : WebSocketAdapter() {
                // A text message arrived from the server.
                override fun onTextMessage(websocket: WebSocket, text: String) {
                    // Text that MessageProcessor turns into null is dropped.
                    messageProcessor.parse(text)?.let { dispatchEvent(it) }
                }

                override fun onConnected(websocket: WebSocket, headers: Map<String, List<String>>) {
                    // Clears any queued reconnection step and re-arms goConnect for the next
                    // disconnect.
                    resetReconnection()
                    setSocketState(SocketState.CONNECTED)
                }

                override fun onDisconnected(
                    websocket: WebSocket,
                    serverCloseFrame: WebSocketFrame?,
                    clientCloseFrame: WebSocketFrame?,
                    closedByServer: Boolean
                ) {
                    setSocketState(SocketState.DISCONNECTED)
                    if (shouldReconnect) {
                        runPendingConnect()
                    }
                }

                override fun onError(websocket: WebSocket, cause: WebSocketException) {
                }
            }
            // Register the listener with the socket
            webSocket!!.addListener(webSocketListener)
            // Connect on a separate thread
            webSocket!!.connectAsynchronously()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun disconnect() {
        shouldReconnect = false
        resetReconnection()
        // Sends a close frame with the normal closure code; the reading thread is given 10000 ms
        // before it is forced to finish.
        webSocket?.disconnect(1000, null, 10000)
    }

    /**
     * Removes a queued step, re-arms goConnect and zeroes the counters. Runs on a successful
     * connect, from ReconnectRunnable when it finds the socket open, and from disconnect.
     */
    fun resetReconnection() {
        handlerReconnectUser.removeCallbacks(runnableReconnect)
        goConnect = true
        totalWaitTime = 0
        reconnectionIndex = 0
    }

    fun setSocketState(state: SocketState) {
        _socketState.value = state
    }

    companion object {
        private const val TAG = "i"
        private const val TOKEN_PARAM_NAME = "access_token"

        // in milliseconds
        internal const val RECONNECT_TIMEOUT = 300 * 1000

        /**
         * Delays in ms before each of the first six reconnection steps: 1000, 1000, 4000, 8000,
         * 15000 and 30000. That is about 59 s in total before ReconnectRunnable switches to its 60
         * s cadence.
         */
        internal val RECONNECTION_INTERVALS = longArrayOf(
            1000, 1000, 1000 + 3 * 1000, 2000 + 6 * 1000, 5000 + 10 * 1000, 15000 + 15 * 1000
        )
    }
}
