package com.evdadex.app

import android.view.View

// Repeatedly sends a mouse move while mouse mode is active
class ContinuousMovementRunnable(
    private val activity: MainActivity,
    private val dx: Int,
    private val dy: Int,
    private val view: View
) : Runnable {
    
    /**
     * Reschedules itself on the view every 30 ms, about 33 moves per second, and stops only once
     * mouseModeActive is false or the callback is removed.
     */
    override fun run() {
        if (activity.mouseModeActive) {
            WebSocketManager.sendRemoteControlMouseMove(dx, dy)
            // Repeat every 30ms
            view.postDelayed(this, 30)
        }
    }
}
