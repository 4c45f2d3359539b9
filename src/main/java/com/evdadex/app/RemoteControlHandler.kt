/*
 * Turns command objects from the Mac into actions on the phone: media keys, music volume,
 * navigation keys and a find-device alarm. handleMediaCommand and handleNavCommand read the
 * "command" string and map it to a key code or a volume change. Media keys are dispatched through
 * AudioManager, while navigation keys go to sendKeyEvent, which injects them with Instrumentation.
 * handleFindDevice and stopFindDevice share the ringtone field, so stop only affects a sound
 * started by this same instance.
 */
package com.evdadex.app

import android.accessibilityservice.AccessibilityService
import android.app.Instrumentation
import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import org.json.JSONObject

/**
 * Handles remote commands received from the Mac.
 */
class RemoteControlHandler(private val context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Holds the sound started by handleFindDevice, so stopFindDevice can stop it and repeated find
     * requests can tell it is still playing.
     */
    private var ringtone: Ringtone? = null

    /**
     * Handles media and volume commands.
     */
    fun handleMediaCommand(json: JSONObject) {
        // optString yields an empty string when the key is missing, which matches no branch, so
        // absent or unknown commands do nothing.
        val command = json.optString("command")
        Log.d("RemoteControlHandler", "Handling command: $command")

        when (command) {
            "play_pause" -> sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            "next" -> sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT)
            "prev", "previous" -> sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
            "vol_up" -> audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI
            )
            "vol_down" -> audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI
            )
            "seek_forward" -> sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
            "seek_backward" -> sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_REWIND)
        }
    }

    /**
     * Handles navigation commands (dpad, back, home, etc.).
     */
    fun handleNavCommand(json: JSONObject) {
        val command = json.optString("command")
        Log.d("RemoteControlHandler", "Handling nav command: $command")

        // Unlike the media handler, this one logs unknown commands and returns before any key is
        // sent.
        val keyCode = when (command) {
            "dpad_up" -> KeyEvent.KEYCODE_DPAD_UP
            "dpad_down" -> KeyEvent.KEYCODE_DPAD_DOWN
            "dpad_left" -> KeyEvent.KEYCODE_DPAD_LEFT
            "dpad_right" -> KeyEvent.KEYCODE_DPAD_RIGHT
            "dpad_center" -> KeyEvent.KEYCODE_DPAD_CENTER
            "back" -> KeyEvent.KEYCODE_BACK
            "home" -> KeyEvent.KEYCODE_HOME
            "recents" -> KeyEvent.KEYCODE_APP_SWITCH
            "notifications" -> KeyEvent.KEYCODE_NOTIFICATION
            "search" -> KeyEvent.KEYCODE_SEARCH
            "tab_forward" -> KeyEvent.KEYCODE_TAB
            "tab_backward" -> KeyEvent.KEYCODE_TAB
            "app_menu" -> KeyEvent.KEYCODE_MENU
            else -> {
                Log.w("RemoteControlHandler", "Unknown nav command: $command")
                return /* Not a command handled by this handler */
            }
        }
        // tab_backward is sent as Shift+Tab
        val withShift = command == "tab_backward"
        sendKeyEvent(keyCode, withShift)
    }

    /**
     * Simulates a key press via KeyEvent injection through Instrumentation.
     */
    private fun sendKeyEvent(keyCode: Int, withShift: Boolean = false) {
        val now = SystemClock.uptimeMillis()
        // Both events carry the same meta state, so the key is pressed and released with Shift
        // held. For example, tab_backward becomes Tab with META_SHIFT_ON.
        val metaState = if (withShift) KeyEvent.META_SHIFT_ON else 0
        // Down and up share one timestamp as both down time and event time, and both are tagged as
        // coming from a virtual keyboard.
        val downEvent = KeyEvent(
            now, now, KeyEvent.ACTION_DOWN, keyCode, 0, metaState,
            KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
            KeyEvent.FLAG_FROM_SYSTEM,
            InputDevice.SOURCE_KEYBOARD
        )
        val upEvent = KeyEvent(
            now, now, KeyEvent.ACTION_UP, keyCode, 0, metaState,
            KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
            KeyEvent.FLAG_FROM_SYSTEM,
            InputDevice.SOURCE_KEYBOARD
        )
        try {
            val instrumentation = Instrumentation()
            instrumentation.sendKeySync(downEvent)
            instrumentation.sendKeySync(upEvent)
        } catch (e: Exception) {
            Log.w("RemoteControlHandler", "sendKeyEvent fallback for $keyCode: ${e.message}")
            // Fallback to performGlobalAction for system navigation keys
            val service = NotifListenerService.instance
            if (service != null) {
                // Maps the key code to an AccessibilityService global-action constant. -1 marks
                // keys with no mapping, such as the dpad and tab keys, and skips the call.
                val action = when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> AccessibilityService.GLOBAL_ACTION_BACK
                    KeyEvent.KEYCODE_HOME -> AccessibilityService.GLOBAL_ACTION_HOME
                    KeyEvent.KEYCODE_APP_SWITCH -> AccessibilityService.GLOBAL_ACTION_RECENTS
                    KeyEvent.KEYCODE_NOTIFICATION -> AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS
                    KeyEvent.KEYCODE_SEARCH -> AccessibilityService.GLOBAL_ACTION_HOME // Map search fallback to home if injection fails
                    KeyEvent.KEYCODE_MENU -> AccessibilityService.GLOBAL_ACTION_BACK // Map menu fallback to back if injection fails
                    else -> -1
                }
                if (action != -1) service.performGlobalAction(action)
            }
        }
    }

    /**
     * Simulates a media key press by dispatching it through AudioManager.
     */
    private fun sendMediaKeyEvent(keyCode: Int) {
        // These events carry only an action and a key code; sending down and then up gives
        // receivers a complete press.
        val downEvent = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
        val upEvent = KeyEvent(KeyEvent.ACTION_UP, keyCode)
        audioManager.dispatchMediaKeyEvent(downEvent)
        audioManager.dispatchMediaKeyEvent(upEvent)
    }

    /**
     * Plays the default alarm sound (or ringtone) to help the user find the phone.
     */
    fun handleFindDevice() {
        try {
            // Returns early while the sound is still playing, so a repeated request neither
            // restarts it nor replaces the reference that stopFindDevice needs.
            if (ringtone?.isPlaying == true) return
            
            var alert: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            // When no default alarm sound is set, the default ringtone is used instead.
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            }
            // getRingtone can return null, and the safe call then skips playback without error.
            ringtone = RingtoneManager.getRingtone(context, alert)
            ringtone?.play()
        } catch (e: Exception) {
            Log.e("RemoteControlHandler", "Error playing ringtone", e)
        }
    }

    /**
     * Stops the ringtone if it's playing.
     */
    fun stopFindDevice() {
        // Does nothing when find-device was never started. The reference is kept, so a later
        // handleFindDevice sees isPlaying false and creates a new Ringtone.
        ringtone?.stop()
    }
}
