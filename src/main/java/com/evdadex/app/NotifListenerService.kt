package com.evdadex.app

import android.app.Notification
import android.content.Intent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log

/**
 * Intercepts every notification on the device and forwards it to the Mac
 * via the WebSocket connection.
 */
class NotifListenerService : NotificationListenerService() {

    companion object {
        private const val TAG = "NotifListener"

        /** Packages we never forward (system noise). */
        private val BLOCKED_PACKAGES = setOf(
            "android",
            "com.android.systemui",
            "com.android.launcher3",
            "com.google.android.inputmethod.latin"
        )

        /** Shared instance reference for control from other components (e.g. RemoteControlHandler). */
        var instance: NotifListenerService? = null
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        Log.d(TAG, "Listener connected")
        // Set here and cleared in onDestroy, so RemoteControlHandler sees null whenever the
        // listener is not bound.
        instance = this

        // Start the foreground service
        val serviceIntent = Intent(this, BridgeForegroundService::class.java)
        // Runs each time the system binds the listener, so BridgeForegroundService is started
        // again after every rebind.
        startForegroundService(serviceIntent)
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    /**
     * Attempt to perform a global action.
     * Note: NotificationListenerService cannot perform global actions, so this only logs and returns false.
     */
    fun performGlobalAction(action: Int): Boolean {
        // Always returns false and performs nothing, so callers never get a global action from
        // here.
        Log.w(TAG, "performGlobalAction($action) called but not supported by NotificationListenerService")
        return false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // Forwarding is off until the user saves enabled=true, because isEnabled defaults to
        // false.
        if (!Prefs.isEnabled(this)) return
        if (sbn.packageName in BLOCKED_PACKAGES) return
        // Ongoing notifications are never forwarded, whatever their package.
        if (sbn.isOngoing) return

        val extras = sbn.notification.extras ?: return
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()?.trim() ?: ""
        // Big text is preferred so expanded notifications send their full content. A missing value
        // becomes "".
        val body  = (
            extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
                ?: extras.getCharSequence(Notification.EXTRA_TEXT)
            )?.toString()?.trim() ?: ""

        // Skip empty notifications
        if (title.isEmpty() && body.isEmpty()) return

        // getApplicationInfo throws for a package it cannot resolve. The raw package name is then
        // used, so app is never left empty.
        val appName = try {
            packageManager.getApplicationLabel(
                packageManager.getApplicationInfo(sbn.packageName, 0)
            ).toString()
        } catch (_: Exception) {
            sbn.packageName
        }

        val payload = NotifPayload(app = appName, title = title, body = body)
        Log.d(TAG, "Forwarding: $appName | $title")
        // Each post is sent on its own, so a notification that is posted again is forwarded again.
        WebSocketManager.send(payload)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
    }
}
