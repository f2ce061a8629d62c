/*
 * Checks that PinView reports the PIN to its listener exactly once, at the fourth digit, and that
 * a fifth digit adds no report. The activity gets the app theme before the view is built, so the
 * view's styled attributes resolve. The 200 ms idle lets any delayed callback run before the list
 * is checked.
 */
package net.zennorel.ui.passcode

import android.app.Activity
import android.os.Looper
import net.zennorel.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PinViewTest {

    @Test
    fun reportsThePinOnceAtTheFourthDigit() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val pinView = PinView(activity, null)
        activity.setContentView(pinView)
        val entered = mutableListOf<String>()
        pinView.setListener { entered += it }

        "12345".forEach { pinView.addDigit(it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        assertEquals(listOf("1234"), entered)
    }
}
