package com.evdadex.app

import android.content.Context
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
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
    @Volatile private var socket: WebSocket? = null

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { socket = webSocket }
                override fun onMessage(webSocket: WebSocket, text: String) { received.add(JSONObject(text)) }
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
            })
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
    }

    val port get() = server.port

    /** Saves this server as the Mac and starts the bridge service; returns once the phone has said hello. */
    fun connectBridge(): MacServer {
        Prefs.save(context, "127.0.0.1", port, true)
        Robolectric.buildService(BridgeForegroundService::class.java).create().startCommand(0, 1)
        expect("sim_info")
        expect("device_info")
        return this
    }

    fun send(json: String) = socket!!.send(json)

    /** The next message with this action, skipping others; fails after a few seconds. */
    fun expect(action: String, seconds: Long = 5): JSONObject {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val message = received.poll(50, TimeUnit.MILLISECONDS) ?: continue
            if (message.optString("action") == action) return message
        }
        throw AssertionError("no $action message")
    }

    /** Everything received within the time, after letting the main looper run. */
    fun drain(millis: Long = 300): List<JSONObject> {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return generateSequence { received.poll() }.toList()
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    fun await(seconds: Long = 5, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Disconnects the phone and forgets its handlers, which hold this test's application. */
    fun close() {
        WebSocketManager.disconnect()
        listOf("smsHandler", "callHandler", "fileHandler", "remoteControlHandler", "lastReceivedClipboard").forEach {
            WebSocketManager::class.java.getDeclaredField(it).apply { isAccessible = true }.set(WebSocketManager, null)
        }
        server.shutdown()
    }
}
