package com.evdadex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.util.Log

/**
 * Registered by BridgeForegroundService for ACTION_BATTERY_CHANGED (a sticky broadcast, so one
 * arrives at registration). Forwards level percent and charging state; sendBatteryStatus drops it
 * while not connected.
 */
class BatteryReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        if (level < 0 || scale <= 0) {
            Log.w("BatteryReceiver", "Invalid battery extras: level=$level scale=$scale")
            return
        }
        val percent = level * 100 / scale

        // FULL counts as charging: the phone is still on its charger.
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL

        Log.d("BatteryReceiver", "Battery $percent% charging=$isCharging")
        WebSocketManager.sendBatteryStatus(percent, isCharging)
    }
}
