/*
 * Checks that the launcher intent names MainActivity and that, once created and set up, the
 * activity shows the save button and the bottom navigation.
 */
package com.evdadex.app

import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartupTest {

    @Test
    fun launcherIntentOpensTheBoundScreen() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        // The component comes from the manifest's launcher entry; the activity above was built
        // from that same intent.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnSave).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomNav).visibility)
    }
}
