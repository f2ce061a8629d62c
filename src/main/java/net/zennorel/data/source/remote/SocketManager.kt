package net.zennorel.data.source.remote

import A6.E_2
import A6.G_2
import A6.H_2
import A6.I_2
import A6.L_2
import A6.M_2
import A6.Q_2
import A6.d_2
import A6.i_2
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.neovisionaries.ws.client.WebSocketException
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
import socket.MessageProcessor
import socket.SocketEvent
import socket.SocketState

class SocketManager(private val scope: CoroutineScope) {
    private val url: String = "wss://socket.chat-backend.example"

    private val messageProcessor: MessageProcessor = MessageProcessor()

    internal var webSocket: H_2? = null
    private var goConnect: Boolean = false
    internal var totalWaitTime: Long = 0
    internal var reconnectionIndex: Int = 0
    internal val handlerReconnectUser: Handler = Handler(Looper.getMainLooper())

    private var shouldReconnect = false

    private val socketMessagePublisher = MutableSharedFlow<SocketEvent>()

    val socketMessageFlow: SharedFlow<SocketEvent> get() = socketMessagePublisher.asSharedFlow()

    private val _socketState = MutableStateFlow(SocketState.DISCONNECTED)
    val socketState: StateFlow<SocketState> = _socketState.asStateFlow()

    private val runnableReconnect = ReconnectRunnable(this)

    private fun runPendingConnect() {
        // goConnect acts as a one-shot latch: it is cleared here and set again only by
        // resetReconnection, so repeated disconnect callbacks start a single reconnection cycle,
        // not several in parallel.
        if (goConnect) {
            goConnect = false
            // totalWaitTime records when this cycle began; ReconnectRunnable measures its
            // five-minute budget from this instant.
            totalWaitTime = System.currentTimeMillis()
            reconnectionIndex = 0
            handlerReconnectUser.postDelayed(runnableReconnect, RECONNECTION_INTERVALS[0])
        }
    }

    private fun dispatchEvent(event: SocketEvent) {
        // emit suspends until subscribers accept the event, so it is launched in the scope to keep
        // socket listener threads from blocking.
        scope.launch {
            socketMessagePublisher.emit(event)
        }
    }

    /**
     * Creates the socket factory, set up with a TLS context.
     *
     * @return The socket factory.
     */
    private fun createWebSocketFactory(): L_2 {
        val factory = L_2()
        try {
            val context = SSLContext.getInstance("TLS")
            try {
                // Null key managers, trust managers and random source make the context use the
                // platform defaults.
                context.init(null, null, null)
            } catch (cause: KeyManagementException) {
                throw RuntimeException("Failed to initialize an SSLContext.", cause)
            }
            factory.a.c = context
        } catch (e: NoSuchAlgorithmException) {
            // Without TLS support the factory keeps its default context instead of failing the
            // connect.
            e.printStackTrace()
        }
        factory.c = false
        return factory
    }

    fun connect(accessToken: String) {
        // State moves to CONNECTING before the early return below, so it is set even when an
        // existing live socket is kept.
        setSocketState(SocketState.CONNECTING)
        // Set before the socket exists so a disconnect callback from this attempt triggers
        // reconnection; disconnect clears it to stop that.
        shouldReconnect = true
        // An existing socket is only replaced once it is closing or closed
        if (webSocket != null &&
            synchronized(webSocket!!.c) { webSocket!!.c.a } != Q_2.CLOSING &&
            synchronized(webSocket!!.c) { webSocket!!.c.a } != Q_2.CLOSED
        ) {
            return
        }

        try {
            val factory = createWebSocketFactory()

            val uri = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter(TOKEN_PARAM_NAME, accessToken)
                .build()
            webSocket = factory.a(URI.create(uri.toString()), 0)
            val webSocketListener: I_2 = object : I_2 {
                // A text message arrived from the server.
                override fun d(text: String) {
                    // Messages the processor maps to null are dropped without emitting an event.
                    messageProcessor.process(text)?.let { dispatchEvent(it) }
                }

                override fun a(websocket: H_2) {
                    // A successful open cancels any pending retry and rearms the latch for the
                    // next disconnect.
                    resetReconnection()
                    setSocketState(SocketState.CONNECTED)
                }

                override fun b(websocket: H_2) {
                    if (shouldReconnect) {
                        // Only an explicit disconnect turns shouldReconnect off, so every other
                        // drop starts the retry cycle.
                        runPendingConnect()
                    }
                }

                override fun c(cause: WebSocketException) {
                }
            }
            // Register the listener with the socket
            val listenerManager = webSocket!!.e
            synchronized(listenerManager.b) {
                listenerManager.b.add(webSocketListener)
                listenerManager.c = true
            }
            if (webSocket != null) {
                // Connect on a separate thread
                val connectThread = d_2("ConnectThread", webSocket!!, G_2.CONNECT_THREAD)
                webSocket!!.e?.e(G_2.CONNECT_THREAD, connectThread)
                connectThread.start()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun disconnect() {
        // Cleared first so the disconnect callback caused by this close does not schedule a
        // reconnection.
        shouldReconnect = false
        resetReconnection()
        if (webSocket != null) {
            val socket = webSocket!!
            synchronized(socket.c) {
                val ordinal = socket.c.a.ordinal
                // Ordinal 0 is the first state of Q_2; the socket is finished on a separate thread
                // and none of the close handshake below runs.
                if (ordinal == 0) {
                    val finishThread = i_2("FinishThread", socket, G_2.FINISH_THREAD)
                    finishThread.a.e?.e(finishThread.b, finishThread)
                    finishThread.start()
                    return
                }
                // Any state other than ordinal 2 needs no close frame, so nothing further happens.
                if (ordinal != 2) {
                    return
                }
                val stateManager = socket.c
                stateManager.a = Q_2.CLOSING
                if (stateManager.b == E_2.a_2.NONE) {
                    stateManager.b = E_2.a_2.CLIENT
                }
                // Send a close frame with the normal closure code
                socket.g(M_2.a(1000, null))
            }
            socket.e.d(Q_2.CLOSING)
            // Both thread references are taken and cleared under one lock so each thread is
            // stopped at most once.
            val (readingThread, writingThread) = synchronized(socket.h) {
                val threads = Pair(socket.k, socket.l)
                socket.k = null
                socket.l = null
                threads
            }
            if (readingThread != null) {
                var alreadyStopped = false
                synchronized(readingThread) {
                    if (readingThread.c) {
                        alreadyStopped = true
                    } else {
                        readingThread.c = true
                    }
                }
                if (!alreadyStopped) {
                    readingThread.interrupt()
                    // The reading thread is given 10000 ms before it is forced to finish.
                    readingThread.j = 10000L
                    readingThread.f()
                }
            }
            if (writingThread != null) {
                synchronized(writingThread) {
                    writingThread.e = true
                    (writingThread as java.lang.Object).notifyAll()
                }
            }
        }
    }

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
         * Delays between attempts, in ms: 1000, 1000, 4000, 8000, 15000, 30000, about 59 s in
         * total before falling back to a fixed interval.
         */
        internal val RECONNECTION_INTERVALS = longArrayOf(
            1000, 1000, 1000 + 3 * 1000, 2000 + 6 * 1000, 5000 + 10 * 1000, 15000 + 15 * 1000
        )
    }
}
