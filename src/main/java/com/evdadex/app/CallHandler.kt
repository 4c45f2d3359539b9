package com.evdadex.app

import android.Manifest
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.CallLog
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Call commands from the Mac (dial, answer, hang up, mute, speaker), the call log, and the
 * once-a-second duration report while a call is off-hook. Missing permissions are logged and the
 * command does nothing.
 */
class CallHandler(private val context: Context) {

    companion object {
        private const val TAG = "CallHandler"
        private const val HISTORY_LIMIT = 50
        private const val DURATION_INTERVAL_MS = 1_000L
    }

    private val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** Read by CallStateMonitor, whose OFFHOOK callback carries no number for outgoing calls. */
    var lastDialedNumber: String? = null
        private set

    /**
     * The main looper, so the reports run on the same thread as CallStateMonitor's start and stop
     * calls. callStartTime (elapsedRealtime) is null while not reporting.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var callStartTime: Long? = null

    private val durationRunnable = object : Runnable {
        override fun run() {
            val start = callStartTime ?: return
            val seconds = (SystemClock.elapsedRealtime() - start) / 1000
            val json = JSONObject().apply {
                put("action", "call_duration")
                put("duration", seconds)
            }
            WebSocketManager.sendText(json.toString())
            handler.postDelayed(this, DURATION_INTERVAL_MS)
        }
    }

    /**
     * Places a call through Telecom. simSlot picks the entry of callCapablePhoneAccounts at that
     * index; that list's order is the system's, normally slot order. No such entry leaves the
     * choice to the system's default account.
     */
    fun makeCall(number: String, simSlot: Int) {
        if (number.isBlank()) {
            Log.e(TAG, "make_call without a number")
            return
        }
        if (!context.hasPermission(Manifest.permission.CALL_PHONE)) {
            Log.e(TAG, "No CALL_PHONE permission")
            return
        }
        try {
            val extras = Bundle()
            phoneAccountForSlot(simSlot)?.let {
                extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, it)
            }
            lastDialedNumber = number
            telecomManager.placeCall(Uri.fromParts("tel", number, null), extras)
            Log.d(TAG, "Placing call to $number on slot $simSlot")
        } catch (e: SecurityException) {
            Log.e(TAG, "Cannot place call to $number", e)
        }
    }

    @Suppress("DEPRECATION")
    fun answerCall() {
        if (!context.hasPermission(Manifest.permission.ANSWER_PHONE_CALLS)) {
            Log.e(TAG, "No ANSWER_PHONE_CALLS permission")
            return
        }
        try {
            telecomManager.acceptRingingCall()
            Log.d(TAG, "Answered ringing call")
        } catch (e: SecurityException) {
            Log.e(TAG, "Cannot answer call", e)
        }
    }

    @Suppress("DEPRECATION")
    fun hangupCall() {
        if (!context.hasPermission(Manifest.permission.ANSWER_PHONE_CALLS)) {
            Log.e(TAG, "No ANSWER_PHONE_CALLS permission")
            return
        }
        // TelecomManager.endCall exists only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.e(TAG, "Hang up needs API 28")
            return
        }
        try {
            val ended = telecomManager.endCall()
            Log.d(TAG, "Hang up requested, call ended: $ended")
        } catch (e: SecurityException) {
            Log.e(TAG, "Cannot end call", e)
        }
    }

    fun toggleMute(enabled: Boolean) {
        audioManager.isMicrophoneMute = enabled
        Log.d(TAG, "Microphone mute: $enabled")
    }

    /**
     * The in-call service routes the call audio when bound; otherwise the AudioManager switch is
     * the fallback.
     */
    @Suppress("DEPRECATION")
    fun toggleSpeaker(enabled: Boolean) {
        if (BridgeInCallService.isAvailable()) {
            BridgeInCallService.setSpeaker(enabled)
        } else {
            audioManager.isSpeakerphoneOn = enabled
        }
        Log.d(TAG, "Speaker: $enabled")
    }

    /**
     * {"action":"call_history","calls":[{"number","name","type","date","duration"}]}, newest first,
     * at most HISTORY_LIMIT. type: INCOMING and ANSWERED_EXTERNALLY -> "incoming", OUTGOING ->
     * "outgoing", every other type (missed, rejected, blocked, voicemail) -> "missed". duration is
     * in seconds. Needs READ_CALL_LOG, else the list is empty.
     */
    fun getCallHistoryJson(): String {
        val calls = JSONArray()
        if (context.hasPermission(Manifest.permission.READ_CALL_LOG)) {
            try {
                val projection = arrayOf(
                    CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
                    CallLog.Calls.DATE, CallLog.Calls.DURATION
                )
                context.contentResolver.query(
                    CallLog.Calls.CONTENT_URI, projection, null, null, "date DESC"
                )?.use { cursor ->
                    // The limit is applied here rather than in the sort order string.
                    while (calls.length() < HISTORY_LIMIT && cursor.moveToNext()) {
                        val number = cursor.stringOf(CallLog.Calls.NUMBER) ?: ""
                        val cachedName = cursor.stringOf(CallLog.Calls.CACHED_NAME)
                        val name = if (!cachedName.isNullOrBlank()) cachedName
                            else ContactHelper.getContactName(context, number) ?: number
                        val type = when (cursor.longOf(CallLog.Calls.TYPE).toInt()) {
                            CallLog.Calls.INCOMING_TYPE, CallLog.Calls.ANSWERED_EXTERNALLY_TYPE -> "incoming"
                            CallLog.Calls.OUTGOING_TYPE -> "outgoing"
                            else -> "missed"
                        }
                        calls.put(JSONObject().apply {
                            put("number", number)
                            put("name", name)
                            put("type", type)
                            put("date", cursor.longOf(CallLog.Calls.DATE))
                            put("duration", cursor.longOf(CallLog.Calls.DURATION))
                        })
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error reading call log", e)
            }
        } else {
            Log.w(TAG, "No READ_CALL_LOG permission, sending empty call history")
        }
        return JSONObject().apply {
            put("action", "call_history")
            put("calls", calls)
        }.toString()
    }

    /**
     * Called by CallStateMonitor on OFFHOOK. The first report comes one second later. A second
     * call while reporting keeps the running timer and start time.
     */
    fun startDurationReporting() {
        if (callStartTime != null) return
        callStartTime = SystemClock.elapsedRealtime()
        handler.postDelayed(durationRunnable, DURATION_INTERVAL_MS)
        Log.d(TAG, "Duration reporting started")
    }

    /** Called by CallStateMonitor on IDLE; harmless when not reporting. */
    fun stopDurationReporting() {
        handler.removeCallbacks(durationRunnable)
        callStartTime = null
        Log.d(TAG, "Duration reporting stopped")
    }

    /** Reading the accounts needs READ_PHONE_STATE; without it the system default is used. */
    private fun phoneAccountForSlot(simSlot: Int): PhoneAccountHandle? = try {
        telecomManager.callCapablePhoneAccounts.getOrNull(simSlot)
    } catch (e: SecurityException) {
        Log.w(TAG, "Cannot read phone accounts, using the default one", e)
        null
    }
}
