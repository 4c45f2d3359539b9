/*
 * Runs the real MainActivity under Robolectric for a fixed time against an address read from
 * system properties, after granting every requested permission and filling and saving the home
 * tab. A polling loop then stands in for the system. Each step it takes one queued start or stop
 * request for BridgeForegroundService and turns it into a service create, start command or
 * destroy. It then sleeps in real time so network threads progress, advances the main looper by
 * the same step and prints any change of the status header. When time runs out it destroys the
 * service and the activity.
 */
package com.evdadex.app

import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.materialswitch.MaterialSwitch
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Starts the app in its host, Robolectric, as a person would on a phone, and plays Android's part
 * for app.seconds: it starts and stops BridgeForegroundService when the app asks and runs the main
 * looper. Not a test: run it with `mvn -B -Pstart test -Dtest=AppStart` (see README.md).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun run() {
        val host = System.getProperty("mac.host", "127.0.0.1")
        val port = System.getProperty("mac.port", "8765")
        // Seconds of wall-clock time the loop runs; the default 600 gives ten minutes.
        val seconds = System.getProperty("app.seconds", "600").toLong()
        ShadowLog.stream = System.out

        // The user allows every permission the app asks for in the system dialogs (the normal ones
        // Android grants at install).
        val app = RuntimeEnvironment.getApplication()
        val requested = app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        // Granted before the activity is built, so its permission checks pass from its first
        // start.
        shadowOf(app).grantPermissions(*requested)
        // The phone's sounds (find_device rings the alarm), and what its clipboard now holds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        clipboard.addPrimaryClipChangedListener { println("phone> clipboard: ${clipboard.primaryClip?.getItemAt(0)?.text}") }

        // The launcher icon, then the home tab: Mac's address, enabled, Save.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = screen.get()
        activity.requireViewById<EditText>(R.id.etMacIp).setText(host)
        activity.requireViewById<EditText>(R.id.etPort).setText(port)
        activity.requireViewById<MaterialSwitch>(R.id.switchEnabled).isChecked = true
        activity.requireViewById<Button>(R.id.btnSave).performClick()
        println("app> saved $host:$port, enabled; running for $seconds s")

        val status = activity.requireViewById<TextView>(R.id.tvStatusHeader)
        var shown = ""
        var service: ServiceController<BridgeForegroundService>? = null
        var startId = 0
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Android's part: start and stop the bridge service when the app asks.
            shadowOf(app).nextStartedService?.let { intent ->
                if (intent.component?.className == BridgeForegroundService::class.java.name) {
                    // One controller serves the whole run: the first request creates the service,
                    // and each later one only delivers another start command with the next id, 1,
                    // 2, 3 and so on.
                    service = (service ?: Robolectric.buildService(BridgeForegroundService::class.java, intent).create())
                        .startCommand(0, ++startId)
                }
            }
            shadowOf(app).nextStoppedService?.let { intent ->
                if (intent.component?.className == BridgeForegroundService::class.java.name) {
                    // A stop destroys the service and drops the controller, so the next start
                    // request creates a fresh one.
                    service?.destroy()
                    service = null
                }
            }
            // OkHttp calls back on its own threads; their posts to the main thread run here.
            Thread.sleep(STEP_MS)
            // Advances the looper clock by the same step the thread slept, keeping scheduled
            // main-thread work in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            if (status.text.toString() != shown) {
                shown = status.text.toString()
                println("screen> $shown")
            }
        }
        service?.destroy()
        screen.pause().stop().destroy()
        println("app> closed")
    }

    private companion object {
        const val STEP_MS = 100L
    }
}
