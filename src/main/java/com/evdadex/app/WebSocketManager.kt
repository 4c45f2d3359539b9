/*
 * Keeps one WebSocket link to a configured peer, turns incoming JSON actions into calls on the
 * SMS, call, file and remote-control handlers, and sends outgoing events as JSON text frames.
 * connect opens a socket via openSocket, and each socket gets its own listener object. Only the
 * listener stored in the listener field acts on open, failure and close, so callbacks from a
 * replaced socket are ignored. Failure or close starts a daemon thread that sleeps and reopens,
 * until disconnect clears shouldReconnect. UI state such as status, peer name and playback is
 * exposed through StateFlows.
 */
package com.evdadex.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Manages a persistent WebSocket connection from the Android phone to the
 * WebSocket server on the Mac.
 *
 * Lifecycle:
 *   connect(context) → call once when service starts
 *   send(payload)    → call for each notification to forward
 *   disconnect()     → call when service stops
 *
 * Reconnection is automatic with a 5-second delay after a failure or close.
 */
object WebSocketManager {

    private const val TAG                = "WSManager"
    /**
     * Each reconnect thread sleeps this long before calling openSocket again, so failures are
     * retried at most once every five seconds.
     */
    private const val RECONNECT_DELAY_MS = 5_000L

    /**
     * Handlers are created on the first openSocket call and kept across reconnects, so their state
     * outlives any single socket.
     */
    private var smsHandler: SmsHandler? = null
    var callHandler: CallHandler? = null
        private set
    var fileHandler: FileHandler? = null
        private set
    private var remoteControlHandler: RemoteControlHandler? = null

    /**
     * Holds the last clipboard text received from the peer, so sendClipboard does not send that
     * same text straight back.
     */
    private var lastReceivedClipboard: String? = null

    /**
     * SupervisorJob keeps one failed file-transfer coroutine from cancelling the others launched
     * in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // ── State ─────────────────────────────────────────────────────────────────

    private var webSocket:     WebSocket?  = null
    /**
     * Holds the application context, never an activity, so this singleton does not keep a UI
     * component alive.
     */
    private var context:       Context?    = null
    /**
     * At most one pending reconnect is tracked here; scheduleReconnect and disconnect interrupt
     * it.
     */
    private var reconnectThread: Thread?  = null
    /**
     * Volatile because it is written on the caller's thread and read on OkHttp's callback thread.
     */
    @Volatile private var listener: WebSocketListener? = null   // the current socket's; others are stale

    /**
     * One shared client serves every reconnect; a read timeout of zero means no limit on an idle
     * socket.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0,     TimeUnit.SECONDS)   // WebSocket doesn't need read timeout
        .pingInterval(30,   TimeUnit.SECONDS)   // keep-alive pings
        .build()

    /**
     * Gates every send, and is true only between onOpen and the next failure, close or disconnect.
     */
    private val connected     = AtomicBoolean(false)
    /**
     * Set by connect and cleared by disconnect; the failure and close callbacks check it before
     * retrying.
     */
    private val shouldReconnect = AtomicBoolean(false)

    private val _statusFlow = MutableStateFlow("Stopped")
    val statusFlow = _statusFlow.asStateFlow()

    private val _macNameFlow = MutableStateFlow<String?>(null)
    val macNameFlow = _macNameFlow.asStateFlow()

    private val _playbackStateFlow = MutableStateFlow(false)
    val playbackStateFlow = _playbackStateFlow.asStateFlow()

    private val _nowPlayingFlow = MutableStateFlow<Pair<String, String>?>(null)
    val nowPlayingFlow = _nowPlayingFlow.asStateFlow()

    /**
     * Changes only the local flows and sends nothing; for example, false becomes true and the
     * placeholder pair is shown, and a second call clears it.
     */
    fun togglePlaybackStateLocal() {
        val newState = !_playbackStateFlow.value
        _playbackStateFlow.value = newState
        
        // Playing shows a generic placeholder track; stopping clears it.
        if (newState) {
            _nowPlayingFlow.value = Pair("Playing", "Mac Media")
        } else {
            _nowPlayingFlow.value = null
        }
    }

    // ── Connect ───────────────────────────────────────────────────────────────

    /** Call this once from the listener/service. Reads IP and port from Prefs. */
    fun connect(ctx: Context) {
        context = ctx.applicationContext
        // Must run before shouldReconnect is set, because disconnect clears that flag; the other
        // order would leave reconnection off.
        disconnect()   // tear down any existing connection first
        shouldReconnect.set(true)
        openSocket()
    }

    /**
     * Reads IP and port on every call, so a reconnect picks up changed settings. A blank IP
     * returns without scheduling a retry, which ends the reconnect chain.
     */
    private fun openSocket() {
        val ctx   = context ?: return
        val ip    = Prefs.getMacIp(ctx)
        val port  = Prefs.getPort(ctx)

        if (ip.isBlank()) {
            _statusFlow.value = "No Mac IP configured"
            return
        }

        val url = "ws://$ip:$port"
        Log.d(TAG, "Connecting to $url")
        _statusFlow.value = "○ Connecting to $ip:$port…"

        if (callHandler == null) callHandler = CallHandler(ctx)
        if (smsHandler == null) smsHandler = SmsHandler(ctx)
        if (fileHandler == null) fileHandler = FileHandler(ctx)
        if (remoteControlHandler == null) remoteControlHandler = RemoteControlHandler(ctx)

        val request = Request.Builder().url(url).build()
        webSocket   = client.newWebSocket(request, object : WebSocketListener() {
            // Runs before newWebSocket returns, so this listener is already current when any
            // callback arrives.
            init { listener = this }
            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (this !== listener) return   // a socket already replaced or closed
                this@WebSocketManager.webSocket = webSocket   // newWebSocket may not have returned yet
                connected.set(true)
                Log.d(TAG, "Connected to $url")
                _statusFlow.value = "● Connected to $ip:$port"
                // Send SIM info and device info
                webSocket.send(smsHandler?.getSimInfoJson() ?: "")
                sendDeviceInfo()
            }

            // Dispatches on the action field; optString gives an empty string for a missing field,
            // so an unknown or absent action matches no branch and is ignored.
            override fun onMessage(webSocket: WebSocket, text: String) {
                Log.d(TAG, "Received: $text")
                // A malformed frame is logged and dropped, and the socket stays open.
                try {
                    val json = JSONObject(text)
                    when (json.optString("action")) {
                        "find_device" -> remoteControlHandler?.handleFindDevice()
                        "stop_find"   -> remoteControlHandler?.stopFindDevice()
                        "clipboard"   -> {
                            val content = json.optString("text")
                            if (content.isNotEmpty()) {
                                // An empty or missing text leaves the device clipboard unchanged.
                                updateClipboard(ctx, content)
                            }
                        }
                        "get_call_history" -> callHandler?.let { webSocket.send(it.getCallHistoryJson()) }
                        "answer_call" -> callHandler?.answerCall()
                        "hangup_call" -> callHandler?.hangupCall()
                        "send_sms"    -> smsHandler?.handleSendSms(json)
                        "reply"       -> smsHandler?.handleSendSms(json)
                        "get_sms_history" -> smsHandler?.let { webSocket.send(it.getRecentMessagesJson()) }
                        "nav_command" -> remoteControlHandler?.handleNavCommand(json)
                        "media_command" -> remoteControlHandler?.handleMediaCommand(json)
                        "playback_state" -> {
                            val state = json.optString("state")
                            // Any state other than the exact string playing counts as not playing.
                            _playbackStateFlow.value = (state == "playing")
                        }
                        "now_playing" -> {
                            val title  = json.optString("title")
                            val artist = json.optString("artist")
                            // An empty title clears the display; a missing artist becomes an empty
                            // string.
                            _nowPlayingFlow.value = if (title.isNotEmpty()) Pair(title, artist) else null
                        }
                        "file_transfer" -> scope.launch { fileHandler?.handleFileTransfer(json) }
                        "make_call"   -> {
                            val number = json.optString("number")
                            // Defaults to slot 0 when simSlot is absent.
                            val simSlot = json.optInt("simSlot", 0)
                            callHandler?.makeCall(number, simSlot)
                        }
                        "connected"   -> {
                            // The peer's handshake reply stores its name if one is given, then
                            // sends SIM info and recent messages.
                            val deviceName = json.optString("deviceName")
                            if (deviceName.isNotEmpty()) _macNameFlow.value = deviceName
                            // Sync SIMs and messages
                            smsHandler?.let {
                                webSocket.send(it.getSimInfoJson())
                                webSocket.send(it.getRecentMessagesJson())
                            }
                        }
                        "toggle_mute"    -> {
                            // Defaults to false when enabled is absent.
                            val enabled = json.optBoolean("enabled", false)
                            callHandler?.toggleMute(enabled)
                        }
                        "toggle_speaker" -> {
                            val enabled = json.optBoolean("enabled", false)
                            callHandler?.toggleSpeaker(enabled)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing message", e)
                }
            }

            private fun updateClipboard(context: Context, text: String) {
                try {
                    // Recorded before the clip is set, so a sendClipboard call caused by this
                    // clipboard change already sees the matching value and returns.
                    lastReceivedClipboard = text
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Mac Clipboard", text)
                    clipboard.setPrimaryClip(clip)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to update clipboard", e)
                }
            }

            override fun onFailure(
                webSocket: WebSocket, t: Throwable, response: Response?
            ) {
                if (this !== listener) return   // the late end of a replaced or closed socket
                connected.set(false)
                Log.w(TAG, "Connection failed: ${t.message}")
                _statusFlow.value = "○ Disconnected — retrying…"
                // Fires only while shouldReconnect is true, so a failure after disconnect does not
                // start a retry.
                if (shouldReconnect.get()) scheduleReconnect()
            }

            override fun onClosed(
                webSocket: WebSocket, code: Int, reason: String
            ) {
                if (this !== listener) return   // the late end of a replaced or closed socket
                connected.set(false)
                Log.d(TAG, "Closed: $reason")
                _statusFlow.value = "○ Disconnected"
                if (shouldReconnect.get()) scheduleReconnect()
            }
        })
    }

    // ── Send ──────────────────────────────────────────────────────────────────

    /** Send a notification payload. No-op if not connected. */
    fun send(payload: NotifPayload) {
        // Payloads are dropped, not queued, while the socket is down.
        if (connected.get()) webSocket?.send(payload.toJson())
    }

    /** Send a raw JSON string */
    fun sendText(text: String) {
        if (connected.get()) webSocket?.send(text)
    }

    fun sendClipboard(text: String) {
        // For example, after "abc" arrives from the peer, sendClipboard("abc") returns at once,
        // but "abcd" is sent.
        if (text.isEmpty() || text == lastReceivedClipboard) return
        val json = JSONObject().apply {
            put("action", "clipboard")
            put("text", text)
        }
        sendText(json.toString())
    }

    /**
     * All remote-control messages share the remote_control action; type and command tell the peer
     * which input to act on.
     */
    fun sendRemoteControlCommand(type: String, command: String) {
        val json = JSONObject().apply {
            put("action", "remote_control")
            put("type", type)
            put("command", command)
        }
        sendText(json.toString())
    }

    fun sendRemoteControlKeyboardText(text: String) {
        val json = JSONObject().apply {
            put("action", "remote_control")
            put("type", "keyboard_text")
            put("command", "type_text")
            put("text", text)
        }
        sendText(json.toString())
    }

    fun sendRemoteControlMouseMove(dx: Int, dy: Int) {
        val json = JSONObject().apply {
            put("action", "remote_control")
            put("type", "mouse_move")
            put("command", "mouse_move")
            put("dx", dx)
            put("dy", dy)
        }
        sendText(json.toString())
    }

    fun sendRemoteControlMouseClick(button: String) {
        val json = JSONObject().apply {
            put("action", "remote_control")
            put("type", "mouse_click")
            put("command", "mouse_click")
            put("button", button)
        }
        sendText(json.toString())
    }

    /**
     * Called from onOpen after connected is set, so the sendText gate lets it through.
     */
    private fun sendDeviceInfo() {
        val ctx = context ?: return
        val wifiName = NetworkUtils.getWifiName(ctx)
        val json = JSONObject().apply {
            put("action", "device_info")
            put("wifiName", wifiName)
        }
        sendText(json.toString())
    }

    fun sendBatteryStatus(level: Int, isCharging: Boolean) {
        // Returns before any JSON is built when there is no link.
        if (!connected.get()) return
        val json = JSONObject().apply {
            put("action", "battery_status")
            put("level", level)
            put("isCharging", isCharging)
        }
        sendText(json.toString())
    }

    // ── Disconnect ────────────────────────────────────────────────────────────

    /** Close the socket, disable auto-reconnect. Call when service stops. */
    fun disconnect() {
        // Cleared first, so the close started below cannot schedule a retry.
        shouldReconnect.set(false)
        reconnectThread?.interrupt()
        // Ordered before close, so the current listener's callbacks no longer pass the identity
        // check.
        listener = null   // so the closing socket's late end is ignored
        // 1000 is the WebSocket normal-closure code.
        webSocket?.close(1000, "Service stopped")
        webSocket  = null
        connected.set(false)
        _statusFlow.value = "Stopped"
    }

    // ── Reconnect ─────────────────────────────────────────────────────────────

    private fun scheduleReconnect() {
        // Cancels any earlier pending retry, so only one reconnect thread waits at a time.
        reconnectThread?.interrupt()
        reconnectThread = Thread {
            try {
                // An interrupt during this sleep throws InterruptedException, which skips
                // openSocket.
                Thread.sleep(RECONNECT_DELAY_MS)
                openSocket()
            } catch (e: InterruptedException) {
                // Reconnect cancelled
            }
        }.apply {
            // As a daemon, a waiting reconnect thread does not keep the process alive.
            isDaemon = true
            start()
        }
    }

    /** Returns true if currently connected to the Mac */
    fun isConnected() = connected.get()
}
