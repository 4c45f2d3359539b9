package com.evdadex.app

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log

object NetworkUtils {

    private const val TAG = "NetworkUtils"
    private const val UNKNOWN_SSID = "<unknown ssid>"   // WifiManager.UNKNOWN_SSID, API 30+
    private const val FALLBACK = "Unknown"

    /**
     * The connected network's SSID without its quotes. Android reports "<unknown ssid>" when not
     * connected or when location access is missing; that, an empty name or any failure gives
     * "Unknown".
     */
    @Suppress("DEPRECATION")
    fun getWifiName(context: Context): String {
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val ssid = wifiManager.connectionInfo?.ssid?.trim() ?: return FALLBACK
            val name = if (ssid.length >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid.substring(1, ssid.length - 1)
            } else ssid
            if (name.isBlank() || name == UNKNOWN_SSID) FALLBACK else name
        } catch (e: Exception) {
            Log.e(TAG, "Cannot read Wi-Fi name", e)
            FALLBACK
        }
    }
}
