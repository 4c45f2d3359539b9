/*
 * Keeps the Mac address, port, forwarding switch and a short list of recently used servers in one
 * private SharedPreferences file. save writes the three settings, then pushes a non-blank address
 * onto the history, which getHistory reads back from a JSON array string.
 */
package com.evdadex.app

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Persists the Mac IP and port so they survive reboots. */
object Prefs {
    private const val NAME = "macdroidbridge_prefs"
    private const val KEY_IP = "mac_ip"
    private const val KEY_PORT = "port"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_HISTORY = "server_history"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getMacIp(ctx: Context): String = prefs(ctx).getString(KEY_IP, "") ?: ""
    /**
     * An unset port reads as 8765 and an unset switch as false, so forwarding stays off until save
     * is first called.
     */
    fun getPort(ctx: Context): Int = prefs(ctx).getInt(KEY_PORT, 8765)
    fun isEnabled(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_ENABLED, false)

    fun save(ctx: Context, ip: String, port: Int, enabled: Boolean) {
        prefs(ctx).edit()
            .putString(KEY_IP, ip)
            .putInt(KEY_PORT, port)
            .putBoolean(KEY_ENABLED, enabled)
            .apply()
        
        // A blank address is still saved as a setting but never enters the history.
        if (ip.isNotBlank()) {
            addToHistory(ctx, Server(ip, port))
        }
    }

    fun getHistory(ctx: Context): List<Server> {
        // With no stored history, the default "[]" parses to an empty list.
        val json = prefs(ctx).getString(KEY_HISTORY, "[]") ?: "[]"
        val array = JSONArray(json)
        val list = mutableListOf<Server>()
        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)
            list.add(Server(obj.getString("ip"), obj.getInt("port")))
        }
        return list
    }

    /**
     * Keeps the history newest first, with no duplicate ip and port pairs. For example,
     * [A,B,C,D,E] plus B gives [B,A,C,D,E], and adding a new F gives [F,A,B,C,D] after trimming.
     */
    private fun addToHistory(ctx: Context, server: Server) {
        val history = getHistory(ctx).toMutableList()
        // Remove if already exists (to move to top)
        history.removeAll { it.ip == server.ip && it.port == server.port }
        history.add(0, server)
        // Keep last 5
        val trimmed = history.take(5)
        
        val array = JSONArray()
        trimmed.forEach {
            val obj = JSONObject()
            obj.put("ip", it.ip)
            obj.put("port", it.port)
            array.put(obj)
        }
        prefs(ctx).edit().putString(KEY_HISTORY, array.toString()).apply()
    }
}
