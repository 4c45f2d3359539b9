package com.evdadex.app

import org.json.JSONObject

/**
 * JSON payload sent over WebSocket to the Mac.
 *
 * Schema:
 * {
 *   "app":   "<app name>",        // human-readable app name
 *   "title": "<title>",           // notification title
 *   "body":  "<body>",            // notification body
 *   "time":  <seconds>            // unix timestamp in seconds
 * }
 */
data class NotifPayload(
    val app: String,
    val title: String,
    val body: String,
    val time: Long = System.currentTimeMillis() / 1000
) {
    /**
     * JSONObject escapes quotes and newlines in the strings. time is fixed when the payload is
     * built, in whole seconds, e.g. 1700000123456 ms becomes 1700000123.
     */
    fun toJson(): String {
        val obj = JSONObject()
        obj.put("app", app)
        obj.put("title", title)
        obj.put("body", body)
        obj.put("time", time)
        return obj.toString()
    }
}
