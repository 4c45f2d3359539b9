package com.evdadex.app

import android.content.Intent
import android.os.IBinder
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.InCallService
import android.util.Log

/**
 * Bound by the telecom system. The static instance lets other code change the call audio route
 * while this service is bound.
 */
class BridgeInCallService : InCallService() {

    companion object {
        private const val TAG = "BridgeInCallService"
        private var instance: BridgeInCallService? = null

        /**
         * Does nothing when unbound. false always selects the earpiece, never Bluetooth or a wired
         * headset.
         */
        fun setSpeaker(enabled: Boolean) {
            val route = if (enabled) CallAudioState.ROUTE_SPEAKER else CallAudioState.ROUTE_EARPIECE
            Log.d(TAG, "Requesting audio route: $route (Service Active: ${instance != null})")
            instance?.setAudioRoute(route)
        }

        fun isAvailable(): Boolean = instance != null
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.d(TAG, "InCallService binding...")
        instance = this
        return super.onBind(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onCallAudioStateChanged(audioState: CallAudioState) {
        super.onCallAudioStateChanged(audioState)
        Log.d(TAG, "Audio state changed: $audioState")
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        // Set again here as well as in onBind, so the instance is the live service once a call
        // exists.
        instance = this
        Log.d(TAG, "Call added")
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        Log.d(TAG, "Call removed")
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Cleared so later setSpeaker calls become no-ops instead of reaching an unbound service.
        instance = null
        Log.d(TAG, "InCallService unbound")
        return super.onUnbind(intent)
    }
}
