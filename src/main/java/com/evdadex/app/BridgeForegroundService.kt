package com.evdadex.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Keeps the bridge connection and the call monitor alive as a foreground service. The clipboard
 * listener and battery receiver live from onCreate to onDestroy, and the call monitor is created
 * in onStartCommand.
 */
class BridgeForegroundService : Service() {

    private val CHANNEL_ID = "macdroidbridge_service"
    private val NOTIF_ID = 1001

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; the whole scope is
     * cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var clipboardManager: ClipboardManager? = null
    private var callStateMonitor: CallStateMonitor? = null
    private var batteryReceiver: BatteryReceiver? = null

    private val clipboardListener = ClipboardManager.OnPrimaryClipChangedListener {
        syncClipboardToMac()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, BridgeForegroundService::class.java)
            // startForegroundService requires the service to call startForeground promptly, which
            // onStartCommand does before anything else.
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, BridgeForegroundService::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()

        // Setup Clipboard monitoring
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager?.addPrimaryClipChangedListener(clipboardListener)

        // Register Battery Receiver
        batteryReceiver = BatteryReceiver()
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // From API 34 the types passed here must be ones the manifest declares for this service,
        // or startForeground throws. The three-argument overload exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIF_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
        } else {
            startForeground(NOTIF_ID, buildNotification())
        }
        // Runs on every start command, so it can be called more than once in one service lifetime.
        WebSocketManager.connect(this)
        
        // Start Call State Monitoring, again on each start command, so that it begins once
        // READ_PHONE_STATE is granted
        if (callStateMonitor == null) {
            callStateMonitor = CallStateMonitor(this)
        }
        callStateMonitor?.start()
        
        // After the process is killed the system recreates the service with a null intent, which
        // is why the intent is never read.
        return START_STICKY
    }

    override fun onDestroy() {
        clipboardManager?.removePrimaryClipChangedListener(clipboardListener)
        WebSocketManager.disconnect()
        callStateMonitor?.stop()
        callStateMonitor = null
        batteryReceiver?.let { unregisterReceiver(it) }
        serviceScope.cancel()
        super.onDestroy()
    }

    private fun syncClipboardToMac() {
        // Only the first clip item's text is forwarded. Non-text, empty or missing clips are
        // dropped, as is everything while the bridge is disabled.
        if (!Prefs.isEnabled(this)) return
        val clip = clipboardManager?.primaryClip
        if (clip != null && clip.itemCount > 0) {
            val text = clip.getItemAt(0).text?.toString()
            if (!text.isNullOrEmpty()) {
                WebSocketManager.sendClipboard(text)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun buildNotification(): Notification {
        // FLAG_IMMUTABLE is required for PendingIntents from API 31.
        val openIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle("MacDroidBridge")
            .setContentText("Bridge service is running")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(openIntent)
            .setOngoing(false)
            .build()
    }

    private fun createNotificationChannel() {
        // Once a channel with this ID exists, only its name and description are updated here.
        // Importance, sound and vibration keep their first values.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "MacDroidBridge Service",
            NotificationManager.IMPORTANCE_MIN  // silent, no badge
        ).apply {
            description = "Keeps MacDroidBridge running in the background"
            setShowBadge(false)
            enableLights(false)
            enableVibration(false)
            setSound(null, null)
        }
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
