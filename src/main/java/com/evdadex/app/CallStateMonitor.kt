package com.evdadex.app

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import org.json.JSONObject

/**
 * Turns call state changes into JSON messages sent through WebSocketManager. start needs
 * READ_PHONE_STATE; without it nothing is registered, and stop stays harmless. A later start
 * registers once it is granted, and does nothing while already registered.
 */
class CallStateMonitor(private val context: Context) {

    private val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * -1 means no state seen yet, so the first event always passes the repeat filter.
     */
    private var lastState = -1
    private var lastRingingNumber: String? = null

    /**
     * Holds a TelephonyCallback on API 31+ or a PhoneStateListener below, so the unregister paths
     * check the type.
     */
    private var callback: Any? = null
    private var phoneStateReceiver: BroadcastReceiver? = null

    @RequiresApi(Build.VERSION_CODES.S)
    private inner class CallTelephonyCallback : TelephonyCallback(), TelephonyCallback.CallStateListener {
        override fun onCallStateChanged(state: Int) {
            this@CallStateMonitor.onCallStateChanged(state, null)
        }
    }

    private inner class CallPhoneStateListener : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            this@CallStateMonitor.onCallStateChanged(state, phoneNumber)
        }
    }

    fun start() {
        if (phoneStateReceiver != null) return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("CallStateMonitor", "No READ_PHONE_STATE permission")
            return
        }

        try {
            // Both the broadcast and the telephony callback report the same transitions, so events
            // can arrive twice. Repeated OFFHOOK and IDLE, and a repeated RINGING without a
            // number, are dropped.
            registerPhoneStateReceiver()
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                registerCallbackS()
            } else {
                registerListenerLegacy()
            }
            Log.d("CallStateMonitor", "Started monitoring")
        } catch (e: Exception) {
            Log.e("CallStateMonitor", "Error starting monitor", e)
        }
    }

    private fun registerPhoneStateReceiver() {
        phoneStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
                    val stateString = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                    // This extra is null unless the app also holds READ_CALL_LOG.
                    val phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)

                    val state = when (stateString) {
                        TelephonyManager.EXTRA_STATE_RINGING -> TelephonyManager.CALL_STATE_RINGING
                        TelephonyManager.EXTRA_STATE_OFFHOOK -> TelephonyManager.CALL_STATE_OFFHOOK
                        TelephonyManager.EXTRA_STATE_IDLE -> TelephonyManager.CALL_STATE_IDLE
                        else -> -1
                    }

                    if (state != -1) {
                        onCallStateChanged(state, phoneNumber)
                    }
                }
            }
        }

        val filter = IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        context.registerReceiver(phoneStateReceiver, filter)
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun registerCallbackS() {
        val cb = CallTelephonyCallback()
        // Callbacks run on the main thread, like the broadcast receiver, so lastState is only
        // touched from one thread.
        telephonyManager.registerTelephonyCallback(context.mainExecutor, cb)
        callback = cb
    }

    @Suppress("DEPRECATION")
    private fun registerListenerLegacy() {
        val cb = CallPhoneStateListener()
        telephonyManager.listen(cb, PhoneStateListener.LISTEN_CALL_STATE)
        callback = cb
    }

    fun stop() {
        try {
            // Nulled after unregistering so a second stop does not unregister twice, which would
            // throw.
            phoneStateReceiver?.let {
                context.unregisterReceiver(it)
                phoneStateReceiver = null
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                unregisterCallbackS()
            } else {
                unregisterListenerLegacy()
            }
            callback = null
            Log.d("CallStateMonitor", "Stopped monitoring")
        } catch (e: Exception) {
            Log.e("CallStateMonitor", "Error stopping monitor", e)
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun unregisterCallbackS() {
        val cb = callback
        if (cb is TelephonyCallback) {
            telephonyManager.unregisterTelephonyCallback(cb)
        }
    }

    @Suppress("DEPRECATION")
    private fun unregisterListenerLegacy() {
        val cb = callback
        if (cb is PhoneStateListener) {
            telephonyManager.listen(cb, PhoneStateListener.LISTEN_NONE)
        }
    }

    private fun onCallStateChanged(state: Int, phoneNumber: String?) {
        // Ignore repeated OFFHOOK and IDLE states, and a repeated RINGING that brings no number
        if (state == lastState && (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_IDLE || phoneNumber == null)) {
            return
        }

        // Read before lastState is overwritten. OFFHOOK right after RINGING means an answered
        // incoming call, not an outgoing one.
        val wasPreviouslyRinging = (lastState == TelephonyManager.CALL_STATE_RINGING)
        lastState = state
        
        val stateStr = when (state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                WebSocketManager.callHandler?.stopDurationReporting()
                lastRingingNumber = null
                "IDLE"
            }
            TelephonyManager.CALL_STATE_RINGING -> {
                lastRingingNumber = phoneNumber
                "RINGING"
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                WebSocketManager.callHandler?.startDurationReporting()
                "OFFHOOK"
            }
            else -> "UNKNOWN"
        }

        // The telephony callback gives no number, so a ringing call keeps the one it rang with.
        val number = phoneNumber ?: lastRingingNumber
        // Clean number: + and digits only
        val cleanNumber = number?.replace(Regex("[^0-9+]"), "") ?: ""
        // Looks up the raw number, not the cleaned one.
        val contactName = ContactHelper.getContactName(context, number)

        // Notify the Mac Bridge
        val json = JSONObject()
        json.put("action", "call_state_changed")
        json.put("state", stateStr)
        json.put("number", cleanNumber)
        json.put("name", contactName ?: cleanNumber)

        Log.d("CallStateMonitor", "State changed: $stateStr for $cleanNumber ($contactName)")
        WebSocketManager.sendText(json.toString())
        
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            val incomingJson = JSONObject()
            incomingJson.put("action", "incoming_call")
            incomingJson.put("number", cleanNumber)
            if (contactName != null) {
                incomingJson.put("name", contactName)
            } else {
                // JSONObject.put with null removes the key, so "name" is omitted when no contact
                // matches.
                incomingJson.put("name", null)
            }
            WebSocketManager.sendText(incomingJson.toString())
        }

        // OFFHOOK without a preceding RINGING counts as outgoing. The callback gives no number, so
        // the last dialed number is used.
        if (state == TelephonyManager.CALL_STATE_OFFHOOK && !wasPreviouslyRinging) {
            // Outgoing call initiation
            val finalNumber = if (cleanNumber.isNotEmpty()) cleanNumber else WebSocketManager.callHandler?.lastDialedNumber ?: ""
            val finalName = contactName ?: ContactHelper.getContactName(context, finalNumber) ?: finalNumber
            
            val outgoingJson = JSONObject()
            outgoingJson.put("action", "outgoing_call")
            outgoingJson.put("number", finalNumber)
            outgoingJson.put("name", finalName)
            
            Log.d("CallStateMonitor", "Outgoing call to $finalNumber ($finalName)")
            WebSocketManager.sendText(outgoingJson.toString())
        }

        // Follows the IDLE state message. Because repeated IDLE is filtered out, this goes once
        // per call end.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            val endedJson = JSONObject()
            endedJson.put("action", "call_ended")
            WebSocketManager.sendText(endedJson.toString())
        }
    }
}
