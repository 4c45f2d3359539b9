/*
 * Drives the home and remote tabs through an activity launched by the launcher intent, using
 * Prefs, shadows and, where a connection is needed, a MacServer. The activity is built lazily on
 * first use of a. A test that connects before touching any view therefore gets an activity that
 * opens with the saved settings, while other tests connect after it is up. Helpers read, set and
 * click views by id, and every click runs the main looper so posted work finishes before
 * asserting.
 */
package com.evdadex.app

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home tab (jobs 1-7), through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var mac: MacServer? = null
    private val ctl by lazy {
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    }
    private val a get() = ctl.get()
    private fun <T : View> v(id: Int): T = a.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun set(id: Int, s: String) = v<TextView>(id).setText(s)
    private fun click(id: Int) { v<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun error(id: Int) = v<TextInputLayout>(id).error

    @After fun tearDown() { mac?.close() }

    @Test fun opensWithSavedSettingsAndStatus() {
        val port = MacServer().also { mac = it }.connectBridge().port
        // The header falls back to address and port while no name has arrived over the connection.
        val header = a.getString(R.string.connected_to, WebSocketManager.macNameFlow.value ?: "127.0.0.1:$port")
        assertEquals(listOf("127.0.0.1", "$port", header, "127.0.0.1:$port"),
            listOf(R.id.etMacIp, R.id.etPort, R.id.tvStatusHeader).map(::text) + (v<ViewGroup>(R.id.chipGroupRecent).getChildAt(0) as TextView).text)
        assertTrue(v<CompoundButton>(R.id.switchEnabled).isChecked)
    }

    @Test fun saveRejectsEmptyIpAndBadPort() {
        set(R.id.etPort, "9001")
        click(R.id.btnSave)
        assertNotNull(error(R.id.tilMacIp))
        set(R.id.etMacIp, "10.0.0.9"); set(R.id.etPort, "70000")
        click(R.id.btnSave)
        // 70000 is above the largest TCP port, 65535, so only the port field shows an error now.
        assertNull(error(R.id.tilMacIp)); assertNotNull(error(R.id.tilPort))
        // Neither attempt saved anything: the address stays unset, the port keeps its default 8765
        // and no service was started.
        assertEquals(":8765", "${Prefs.getMacIp(app)}:${Prefs.getPort(app)}"); assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun saveStoresAddressAndStartsOrStopsBridge() {
        // Before any save there are no recent addresses, so the recent row and its label are
        // hidden.
        assertEquals(View.GONE, v<View>(R.id.scrollRecent).visibility)
        assertEquals(View.GONE, v<View>(R.id.tvRecentLabel).visibility)
        set(R.id.etMacIp, "10.0.0.9"); set(R.id.etPort, "9001")
        v<CompoundButton>(R.id.switchEnabled).isChecked = true
        click(R.id.btnSave)
        assertEquals("10.0.0.9:9001", "${Prefs.getMacIp(app)}:${Prefs.getPort(app)}")
        val service = BridgeForegroundService::class.java.name
        assertEquals(service, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(View.VISIBLE, v<View>(R.id.scrollRecent).visibility)
        v<CompoundButton>(R.id.switchEnabled).isChecked = false
        click(R.id.btnSave)
        assertFalse(Prefs.isEnabled(app))
        // Turning the switch off and saving again stores the flag and asks for the same service to
        // stop.
        assertEquals(service, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test fun recentChipFillsTheAddress() {
        Prefs.save(app, "10.0.0.1", 8000, false); Prefs.save(app, "10.0.0.2", 8001, false)
        // Child 1 is the first of the two saves, so chips are ordered newest first.
        v<ViewGroup>(R.id.chipGroupRecent).getChildAt(1).performClick()
        assertEquals(listOf("10.0.0.1", "8000"), listOf(R.id.etMacIp, R.id.etPort).map(::text))
    }

    @Test fun permissionButtonsAskAndShowGrants() {
        fun shown() = listOf(R.id.btnGrantAccess, R.id.btnGrantCall, R.id.btnGrantSms).map(::text)
        fun str(vararg ids: Int) = ids.map(app::getString)
        assertEquals(str(R.string.grant_notif, R.string.grant_call, R.string.grant_sms), shown())
        click(R.id.btnGrantAccess)
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).nextStartedActivity.action)
        click(R.id.btnGrantSms)
        val req = shadowOf(a).lastRequestedPermission
        shadowOf(app).grantPermissions(*req.requestedPermissions)
        // An IntArray of zeros reports every permission as PERMISSION_GRANTED, which is 0.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(str(R.string.grant_notif, R.string.grant_call, R.string.granted_sms), shown())
        // Adding the listener component to this setting and then resuming turns the first button
        // into its granted text.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotifListenerService::class.java).flattenToString())
        ctl.pause().resume()
        assertEquals(app.getString(R.string.granted_notif), shown()[0])
    }

    @Test fun bottomNavSwitchesTabs() {
        fun shown() = listOf(R.id.layoutHome, R.id.layoutRemote).map { v<View>(it).visibility }
        v<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_remote
        assertEquals(listOf(View.GONE, View.VISIBLE), shown())
        v<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_home
        assertEquals(listOf(View.VISIBLE, View.GONE), shown())
    }

    @Test fun sendFilePicksAndSendsItWhenConnected() {
        click(R.id.btnSendFile)
        assertEquals("Mac is not connected", ShadowToast.getTextOfLatestToast())
        // Without a connection the picker is never opened.
        assertNull(shadowOf(a).nextStartedActivityForResult)
        // Progress is pushed straight into TransferManager; after the looper runs, 40 shows as 40%
        // and null hides the progress row.
        TransferManager.updateProgress(40); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE to "40%", v<View>(R.id.layoutProgress).visibility to text(R.id.tvProgressLabel))
        TransferManager.updateProgress(null); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, v<View>(R.id.layoutProgress).visibility)

        mac = MacServer().connectBridge()
        click(R.id.btnSendFile)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File(app.cacheDir, "note.txt").apply { writeText("hi") }
        // The picker result carries a file URI, and the sent message must name the file and carry
        // its content in fileData.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val sent = mac!!.expect("file_transfer")
        assertEquals("note.txt aGk=", sent.getString("fileName") + " " + sent.getString("fileData"))
        // The sent file then leads the recent files list.
        assertTrue((v<ViewGroup>(R.id.layoutRecentFiles).getChildAt(0) as TextView).text.startsWith("note.txt"))
    }

    @Test fun sendClipboardSendsItsTextAndNothingWhenEmpty() {
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hello"))
        mac = MacServer().connectBridge()
        click(R.id.btnSendClipboard)
        assertEquals("hello", mac!!.expect("clipboard").getString("text"))
        clipboard.clearPrimaryClip()
        click(R.id.btnSendClipboard)
        assertEquals("Clipboard is empty", ShadowToast.getTextOfLatestToast())
        // The empty clipboard toasts instead, and no second clipboard message arrives within the
        // drain time.
        assertTrue(mac!!.drain().none { it.optString("action") == "clipboard" })
    }
}
