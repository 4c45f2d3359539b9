/*
 * Runs a loopback MockWebServer that upgrades each request to a WebSocket, queues every text frame
 * as JSON and keeps the latest socket for sending commands. connectBridge saves the server's
 * address, starts BridgeForegroundService and waits for its first messages. next, expect, drain
 * and await all run the main looper while they wait, so work the service posts there gets done.
 * close tears everything down between tests.
 */
package com.evdadex.app

import android.app.Application
import android.content.Context
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.*
import okhttp3.mockwebserver.*
import okhttp3.mockwebserver.Dispatcher
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Mac for the tests: a WebSocket server on 127.0.0.1 that keeps what the phone sends, and the
 * bridge service connected to it as the app starts it.
 */
class MacServer {
    val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val received = LinkedBlockingQueue<JSONObject>()
    /**
     * Written on OkHttp's thread when the socket opens and read by send on the test thread;
     * volatile makes the new socket visible there.
     */
    @Volatile private var socket: WebSocket? = null
    /** How many connections to refuse (HTTP 503) before accepting. */
    @Volatile var refusals = 0

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Post-decrement: with refusals 1, the first request sees 1, gets 503 and leaves
                // 0; the next sees 0 and is upgraded, leaving -1.
                if (refusals-- > 0) return MockResponse().setResponseCode(503)
                return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) { socket = webSocket }
                    override fun onMessage(webSocket: WebSocket, text: String) { received.add(JSONObject(text)) }
                    // Answers the phone's close with the normal code 1000 so the closing handshake
                    // completes.
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
                })
            }
        }
        // Port 0 lets the system pick a free port, which port then reads back.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
    }

    val port get() = server.port
    lateinit var service: BridgeForegroundService

    /** Grants the permissions, saves this Mac and starts the service; returns once the phone said hello. */
    fun connectBridge(vararg granted: String): MacServer {
        shadowOf(context as Application).grantPermissions(*granted)
        Prefs.save(context, "127.0.0.1", port, true)
        service = Robolectric.buildService(BridgeForegroundService::class.java).create().startCommand(0, 1).get()
        // Ten seconds instead of five leaves room for a refused connection to be retried.
        expect("sim_info", 10)
        expect("device_info")
        return this
    }

    /**
     * Throws if no socket has opened yet.
     */
    fun send(json: String) = socket!!.send(json)

    /** The next message with this action, skipping others; fails after a few seconds. */
    fun expect(action: String, seconds: Long = 5) = next(seconds) { it.optString("action") == action }

    /** The next message that matches, skipping others; fails after a few seconds. */
    fun next(seconds: Long = 5, match: (JSONObject) -> Boolean): JSONObject {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Messages that do not match are discarded, so a later next or drain will not see
            // them.
            val message = received.poll(50, TimeUnit.MILLISECONDS) ?: continue
            if (match(message)) return message
        }
        throw AssertionError("no such message")
    }

    /** Everything received within the time, after letting the main looper run. */
    fun drain(millis: Long = 300): List<JSONObject> {
        val end = System.currentTimeMillis() + millis
        // With the default 300 ms the wait limit is 0 + 1 = 1 second, enough to reach end while
        // running the looper. Only then is the queue emptied without blocking.
        await(millis / 1000 + 1) { System.currentTimeMillis() >= end }
        return generateSequence { received.poll() }.toList()
    }

    /** Waits until the condition holds, running the main looper meanwhile; returns whether it does. */
    fun await(seconds: Long = 5, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return condition()
    }

    /** Disconnects the phone and forgets its handlers, which hold this test's application. */
    fun close() {
        WebSocketManager.disconnect()
        listOf("smsHandler", "callHandler", "fileHandler", "remoteControlHandler", "lastReceivedClipboard").forEach {
            // Each name must match a declared field of WebSocketManager, or getDeclaredField
            // throws NoSuchFieldException.
            WebSocketManager::class.java.getDeclaredField(it).apply { isAccessible = true }.set(WebSocketManager, null)
        }
        server.shutdown()
    }
}
