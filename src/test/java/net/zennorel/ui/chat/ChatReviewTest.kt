/*
 * Checks the rating flow. The server pushes a review request into chat-1, and the test gives five
 * stars with real touch events on the RatingBar. It then submits a comment and reads it back from
 * the server's reviews for the expert. Next it replaces the activity's reviewManager with a
 * delegate over Play's FakeReviewManager that records each launched ReviewInfo. It also sets a
 * ReviewInfo on the activity, then opens the home tab and taps the rate card. The recorded list is
 * the only sign that the in-app review was asked for.
 */
package net.zennorel.ui.chat

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.testing.FakeReviewManager
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** Rating the therapist in the feedback sheet; five stars then ask Play for an in-app review. */
@RunWith(RobolectricTestRunner::class)
class ChatReviewTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun rateTheTherapistThenPlayIsAskedForAReview() {
        signUpWithProfile(app, server, "600123483")
        val activity = startApp()
        openChatFromChatsTab(activity)

        // The therapist asks to be rated: the feedback sheet opens
        server.chatLive.therapistAsksForReview("chat-1")
        // The sheet is recognised as the latest dialog that holds the rating bar; the wait is
        // needed because the request comes in over the live chat.
        assertTrue(idleUntil(20) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ratingBar) != null })
        val sheet = ShadowDialog.getLatestDialog()
        val stars = sheet.findViewById<RatingBar>(R.id.ratingBar)
        val submit = sheet.findViewById<View>(R.id.feedbackSubmitButton)
        // Five stars: a tap at the bar's end
        assertTrue(idleUntil { stars.width > 0 })
        val time = SystemClock.uptimeMillis()
        // A DOWN and then an UP at one point, one pixel inside the right edge and halfway down,
        // set the highest rating the bar allows.
        stars.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, stars.width - 1f, stars.height / 2f, 0))
        // The UP event's time is 50 ms after the DOWN's, both built from the same uptime base.
        stars.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, stars.width - 1f, stars.height / 2f, 0))
        assertEquals(5f, stars.rating)
        // The submit button is only checked once a rating is set.
        assertTrue(submit.isShown)
        sheet.findViewById<EditText>(R.id.userComments).setText("Very helpful")
        submit.performClick()
        assertTrue(idleUntil(20) { server.reviews["expert-1"]?.any { it["text"] == "Very helpful" } == true })
        // The stored rating must be the float 5, as given by the touch.
        assertEquals(5f, server.reviews.getValue("expert-1").first { it["text"] == "Very helpful" }["rating"])

        // Five stars bring the rate card to the home tab; tapping it asks Play for a review (Play is
        // the host's: its test double answers)
        val launched = mutableListOf<ReviewInfo>()
        val play = FakeReviewManager(activity)
        // Kotlin's interface delegation forwards every ReviewManager call to the fake; only
        // launchReviewFlow is overridden, and it records its ReviewInfo after delegating.
        activity.reviewManager = object : ReviewManager by play {
            override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo) =
                play.launchReviewFlow(activity, reviewInfo).also { launched += reviewInfo }
        }
        // Play's FakeReviewManager completes requestReviewFlow at once, so result can be read
        // without waiting.
        activity.reviewInfo = play.requestReviewFlow().result
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.destinationHome
        // The view is looked up again on each poll, because the home tab's views exist only once
        // that tab is shown.
        assertTrue(idleUntil(20) { activity.findViewById<View>(R.id.group_connection)?.isShown == true })
        activity.findViewById<View>(R.id.group_connection).performClick()
        // A non-empty list means the app called launchReviewFlow through the replaced manager.
        assertTrue(idleUntil { launched.isNotEmpty() })
    }

    companion object {
        /**
         * Shared by the class's test and started before it by startServer.
         */
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
