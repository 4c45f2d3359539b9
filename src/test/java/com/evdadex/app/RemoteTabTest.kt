/*
 * Drives MainActivity under Robolectric against a MacServer. Each test either taps or touches the
 * remote tab's views and reads back the remote_control messages the Mac side received, or pushes
 * Mac messages and checks what the screen then shows. The bridge is connected before the activity
 * is built, and all sent messages are read through expect or drain on the same server.
 */
package com.evdadex.app

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The remote tab (jobs 8, 9, 10, 22): what the Mac receives from the screen and what it shows. */
@RunWith(RobolectricTestRunner::class)
class RemoteTabTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mac = MacServer()
    private lateinit var a: MainActivity
    private fun <T : View> v(id: Int): T = a.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun tap(id: Int) = v<View>(id).performClick()
    /**
     * Joins type and command with a slash, so a message with type "media" and command "next" reads
     * "media/next".
     */
    private fun next() = mac.expect("remote_control").let { it.getString("type") + "/" + it.optString("command") }
    /**
     * Keeps only remote_control messages from everything drained, so an empty list shows that a
     * step sent no control message.
     */
    private fun sent() = mac.drain().filter { it.optString("action") == "remote_control" }
    private fun touch(view: View, action: Int) {
        // Fires one synthetic event at (0, 0), then moves the main looper's clock 100 ms so that
        // work the view posts with a delay runs before the caller checks.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Before fun open() {
        mac.connectBridge()
        a = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }

    @After fun tearDown() = mac.close()

    @Test fun mediaButtonSendsItsCommand() {
        tap(R.id.btnMediaNext)
        assertEquals("media/next", next())
    }

    @Test fun playFollowsMacStateAndToggles() {
        // Each state maps to the action the button offers: "paused" shows "Play" and "playing"
        // shows "Pause".
        for ((state, label) in listOf("paused" to "Play", "playing" to "Pause")) {
            mac.send("""{"action":"playback_state","state":"$state"}""")
            mac.await { text(R.id.btnMediaPlay) == label }
            assertEquals(label, text(R.id.btnMediaPlay))
        }
        // The loop leaves the state at "playing". A tap sends play_pause, and the label must read
        // "Play" at once, with no Mac reply awaited.
        tap(R.id.btnMediaPlay)
        assertEquals("media/play_pause", next())
        assertEquals("Play", text(R.id.btnMediaPlay))
    }

    @Test fun macNowPlayingAndNameShow() {
        mac.send("""{"action":"now_playing","title":"Song","artist":"Band"}""")
        mac.send("""{"action":"connected","deviceName":"Studio Mac"}""")
        // The header text is built from the connected_to string, so the check follows that
        // resource's wording.
        val want = listOf("Song", "Band", a.getString(R.string.connected_to, "Studio Mac"))
        fun shown() = listOf(R.id.tvMediaTitle, R.id.tvMediaArtist, R.id.tvStatusHeader).map(::text)
        mac.await { shown() == want }
        assertEquals(want, shown())
    }

    @Test fun modifierTogglesOnAndOff() {
        val button = v<MaterialButton>(R.id.btnCommand)
        val active = a.getColor(R.color.modifier_active_bg)
        button.performClick()
        assertEquals("modifier/command_on", next())
        assertEquals(active, button.backgroundTintList!!.defaultColor)
        button.performClick()
        assertEquals("modifier/command_off", next())
        // Off only has to differ from the active colour, and a null tint list also passes.
        assertNotEquals(active, button.backgroundTintList?.defaultColor)
    }

    @Test fun keyboardTextSendsTypedTextOnly() {
        v<TextView>(R.id.etKeyboardInput).text = "hi"
        tap(R.id.btnSendKeyboardText)
        assertEquals("hi", mac.expect("remote_control").getString("text"))
        assertEquals("", text(R.id.etKeyboardInput))
        // The field is empty after the first send, so this tap must send nothing.
        tap(R.id.btnSendKeyboardText)
        assertEquals(emptyList<Any>(), sent())
    }

    @Test fun mouseModeMovesWhileArrowHeldElseArrowKey() {
        val arrow = v<View>(R.id.btnArrowRight)
        tap(R.id.btnMouseToggle)
        touch(arrow, MotionEvent.ACTION_DOWN)
        // All four moves of 10 come from the single 100 ms advance after ACTION_DOWN.
        repeat(4) { assertEquals("mouse_move 10", mac.expect("remote_control").let { it.getString("type") + " " + it.getInt("dx") }) }
        touch(arrow, MotionEvent.ACTION_UP)
        // Releasing the arrow stops the moves, so no control message is left pending.
        assertEquals(emptyList<Any>(), sent())
        tap(R.id.btnMouseLeft)
        assertEquals("left", mac.expect("remote_control").getString("button"))
        tap(R.id.btnMouseRight)
        assertEquals("right", mac.expect("remote_control").getString("button"))
        tap(R.id.btnMouseToggle)
        // With mouse mode toggled off, the same arrow sends a key instead of moving the mouse.
        tap(R.id.btnArrowRight)
        assertEquals("key/arrow_right", next())
    }
}
