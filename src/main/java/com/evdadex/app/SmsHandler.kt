package com.evdadex.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.util.Log
import androidx.core.content.ContextCompat
import org.json.JSONArray
import org.json.JSONObject

/**
 * SIM list, outgoing SMS and recent SMS history for the Mac. Every method returns or sends
 * nothing harmful when a permission is missing: the JSON lists are simply empty.
 */
class SmsHandler(private val context: Context) {

    companion object {
        private const val TAG = "SmsHandler"
        private const val HISTORY_LIMIT = 50
    }

    private val subscriptionManager: SubscriptionManager? =
        context.getSystemService(SubscriptionManager::class.java)

    /**
     * {"action":"sim_info","sims":[{"slot","subscriptionId","carrierName","number"}]}. "number" is
     * "" when the system does not let the app read it. Needs READ_PHONE_STATE, else the list is
     * empty.
     */
    fun getSimInfoJson(): String {
        val sims = JSONArray()
        if (context.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            try {
                subscriptionManager?.activeSubscriptionInfoList?.forEach { info ->
                    sims.put(JSONObject().apply {
                        put("slot", info.simSlotIndex)
                        put("subscriptionId", info.subscriptionId)
                        // Falls back to the user-visible name when the carrier name is blank.
                        val carrier = info.carrierName?.toString()
                        put("carrierName", if (carrier.isNullOrBlank()) info.displayName?.toString() ?: "" else carrier)
                        put("number", readNumber(info))
                    })
                }
            } catch (e: SecurityException) {
                Log.e(TAG, "Cannot read SIM list", e)
            }
        } else {
            Log.w(TAG, "No READ_PHONE_STATE permission, sending empty SIM list")
        }
        return JSONObject().apply {
            put("action", "sim_info")
            put("sims", sims)
        }.toString()
    }

    /**
     * Handles "send_sms" and "reply": number, message and simSlot (default 0). A slot without an
     * active subscription sends through the default SmsManager.
     */
    fun handleSendSms(json: JSONObject) {
        val number  = json.optString("number")
        val message = json.optString("message")
        val simSlot = json.optInt("simSlot", 0)

        if (number.isBlank() || message.isBlank()) {
            Log.e(TAG, "Invalid send_sms payload: number or message is empty")
            return
        }

        try {
            val smsManager = smsManagerForSlot(simSlot)
            val parts = smsManager.divideMessage(message)
            if (parts.size > 1) {
                smsManager.sendMultipartTextMessage(number, null, parts, null, null)
            } else {
                smsManager.sendTextMessage(number, null, message, null, null)
            }
            Log.d(TAG, "SMS sent to $number on slot $simSlot (${parts.size} part(s))")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send SMS to $number", e)
        }
    }

    /**
     * {"action":"sms_history","messages":[{"address","name","body","date","type"}]}, newest first,
     * at most HISTORY_LIMIT. Only inbox ("received") and sent ("sent") messages are listed; drafts,
     * outbox and failed ones are left out. Needs READ_SMS, else the list is empty.
     */
    fun getRecentMessagesJson(): String {
        val messages = JSONArray()
        if (context.hasPermission(Manifest.permission.READ_SMS)) {
            try {
                val projection = arrayOf(
                    Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE
                )
                val selection = "${Telephony.Sms.TYPE} IN (?, ?)"
                val selectionArgs = arrayOf(
                    Telephony.Sms.MESSAGE_TYPE_INBOX.toString(),
                    Telephony.Sms.MESSAGE_TYPE_SENT.toString()
                )
                context.contentResolver.query(
                    Telephony.Sms.CONTENT_URI, projection, selection, selectionArgs, "date DESC"
                )?.use { cursor ->
                    // The limit is applied here rather than in the sort order string.
                    while (messages.length() < HISTORY_LIMIT && cursor.moveToNext()) {
                        val address = cursor.stringOf(Telephony.Sms.ADDRESS) ?: ""
                        val type = cursor.longOf(Telephony.Sms.TYPE).toInt()
                        messages.put(JSONObject().apply {
                            put("address", address)
                            put("name", ContactHelper.getContactName(context, address) ?: address)
                            put("body", cursor.stringOf(Telephony.Sms.BODY) ?: "")
                            put("date", cursor.longOf(Telephony.Sms.DATE))
                            put("type", if (type == Telephony.Sms.MESSAGE_TYPE_INBOX) "received" else "sent")
                        })
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error reading SMS history", e)
            }
        } else {
            Log.w(TAG, "No READ_SMS permission, sending empty SMS history")
        }
        return JSONObject().apply {
            put("action", "sms_history")
            put("messages", messages)
        }.toString()
    }

    /**
     * API 33+ asks SubscriptionManager (READ_PHONE_NUMBERS); older versions, or a blank answer,
     * use the deprecated SubscriptionInfo.number. Unreadable gives "".
     */
    @Suppress("DEPRECATION")
    private fun readNumber(info: SubscriptionInfo): String {
        val fromManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try { subscriptionManager?.getPhoneNumber(info.subscriptionId) ?: "" } catch (e: Exception) { "" }
        } else ""
        if (fromManager.isNotBlank()) return fromManager
        return try { info.number ?: "" } catch (e: Exception) { "" }
    }

    /** The subscription's SmsManager for the slot, or the default one when the slot has none. */
    @Suppress("DEPRECATION")
    private fun smsManagerForSlot(simSlot: Int): SmsManager {
        val subscriptionId = try {
            subscriptionManager?.getActiveSubscriptionInfoForSimSlotIndex(simSlot)?.subscriptionId
        } catch (e: SecurityException) {
            Log.w(TAG, "Cannot look up SIM slot $simSlot, using default SmsManager", e)
            null
        }
        if (subscriptionId == null) Log.d(TAG, "No subscription in slot $simSlot, using default SmsManager")

        // SmsManager is a system service only from API 31; older versions use the static getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val base = context.getSystemService(SmsManager::class.java)
            if (base != null) return if (subscriptionId != null) base.createForSubscriptionId(subscriptionId) else base
        }
        return if (subscriptionId != null) SmsManager.getSmsManagerForSubscriptionId(subscriptionId) else SmsManager.getDefault()
    }
}

/** Shared with CallHandler: whether the app holds the permission. */
internal fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** Column values that tolerate a missing column or NULL. */
internal fun Cursor.stringOf(column: String): String? =
    getColumnIndex(column).let { if (it >= 0 && !isNull(it)) getString(it) else null }

internal fun Cursor.longOf(column: String): Long =
    getColumnIndex(column).let { if (it >= 0 && !isNull(it)) getLong(it) else 0L }

