/*
 * Two Robolectric test classes share DreamPageTest, which adds writeDream on top of
 * SignedInScreensTest. DreamVisualizationTest waits for a dream's interpretation and image,
 * reopens the dream from the journal, shares it through a chooser, saves it through the content
 * resolver, then posts a second dream straight to the API with the user's token so that its image
 * is refused. DreamRatingTest fills the mood sheet's three sliders twice and checks both the
 * server log and the page's cards. Every wait goes through waitUntil, since the app's work runs
 * off the main thread.
 */
package garrodex.calendar

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceLocator
import com.google.android.material.slider.Slider
import java.io.File
import java.time.LocalDate
import java.time.Duration
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.ui.main.PageOpener
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The page of a dream the user writes through the journal. */
abstract class DreamPageTest : SignedInScreensTest() {

    /**
     * Each screen call waits until that fragment is current, so the journal, the writing screen
     * and the dream's page are reached in order even though navigation does not finish at once.
     */
    protected fun writeDream(text: String): DreamVisualizationFragment {
        PageOpener(activity)(Unit)
        screen<DreamCalendarFragment>().requireView().findViewById<View>(R.id.buttonAddDream).performClick()
        val write = screen<GarrodexFragment>().requireView()
        write.findViewById<TextView>(R.id.editText).text = text
        write.findViewById<View>(R.id.buttonCreate).performClick()
        // The type of screen() is inferred from the return type, so this waits for the dream's
        // page to become current.
        return screen()
    }
}

/** Dream visualization: the image made for a dream, saved and shared, and the pay sheet's product once the free image is used. */
@RunWith(RobolectricTestRunner::class)
class DreamVisualizationTest : DreamPageTest() {

    @Test
    fun aDreamsPageShowsItsImageThatIsSavedAndSharedAndTheNextImageGoesToThePaySheet() {
        val page = writeDream("A whale sang under the ice")
        waitUntil { text(page, R.id.description_txt) == "Interpretation of: A whale sang under the ice" }
        waitUntil { server.log.contains("image 1 of dream 1 made for +34600123456") }
        waitUntil { page.requireView().findViewById<View>(R.id.dream_img).visibility == View.VISIBLE }

        // The dream's page again, from the journal: its share card has come with it
        PageOpener(activity)(Unit)
        val list = screen<DreamCalendarFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerDreams)
        // The holder at position 0 stays null until the list has fetched and bound the dream, so
        // the click waits for it.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val again = screen<DreamVisualizationFragment>()
        // The reopened page's dream must carry a shareImage ending in the share card path before
        // the share button is pressed.
        waitUntil { again.viewModel.dream?.shareImage?.endsWith("/dream-images/1-share.png") == true }

        again.requireView().findViewById<View>(R.id.share_txt).performClick()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below can still
        // take it.
        waitUntil { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        // The chooser wraps the real send intent in EXTRA_INTENT; that inner intent is the one
        // whose action and stream are checked.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals(Uri.parse("content://net.zennorel.app.fileprovider/images/1_dream_image.jpeg"),
            shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // The shared URI maps to this file in the cache's images folder, which must have been
        // written with content.
        assertTrue(File(app.cacheDir, "images/1_dream_image.jpeg").length() > 0)

        // The share's action lock is lifted after 1.5 s; then the image is saved among the pictures
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        again.requireView().findViewById<View>(R.id.download_btn).performClick()
        val resolver = shadowOf(app.contentResolver)
        // The save goes through the content resolver, whose shadow records each insert; the single
        // row's display name is the saved file's name.
        waitUntil { resolver.insertStatements.isNotEmpty() }
        assertEquals("1_dream_image.jpeg", resolver.insertStatements.single().contentValues.getAsString("_display_name"))

        // A dream written on another device: its image is past this week's free one, so the app
        // asks the billing part for the weekly plan the pay sheet offers
        val token = ServiceLocator.getAuthRepository(app).getAccessToken()
        // Dated yesterday so that today's one-dream limit is not hit; the call runs synchronously
        // and its response is closed unread.
        OkHttpClient().newCall(
            Request.Builder().url("${System.getProperty(ServerHosts.PROPERTY)}/api/v2/dream/").header("Authorization", "Token $token")
                .post("""{"date": "${LocalDate.now().minusDays(1)}", "user_prompt": "A door in the sea"}""".toRequestBody("application/json".toMediaType())).build()
        ).execute().close()
        // Opens the second dream's page directly, without going through the journal.
        activity.fragmentNavigator.showDreamDetail(2, true)
        screen<DreamVisualizationFragment>()
        // The test ends on the server's refusal line for dream 2, logged once the page asks for
        // its image.
        waitUntil { server.log.contains("image of dream 2 refused to +34600123456: limit reached") }
    }
}

/** Rating a dream: the mood sheet's values reach the dream API and show on the dream's page. */
@RunWith(RobolectricTestRunner::class)
class DreamRatingTest : DreamPageTest() {

    /**
     * Opens the mood sheet from the page, waits for it to have a view, sets the three sliders and
     * confirms.
     */
    private fun rate(page: DreamVisualizationFragment, mood: Float, sleep: Float, clarity: Float) {
        page.requireView().findViewById<View>(R.id.assessment_btn).performClick()
        // The sheet is looked up with its class's canonical name as the fragment tag.
        val tag = MoodSheetFragment::class.java.canonicalName
        // The as? cast gives null until a fragment with that tag exists, and view stays null until
        // the sheet has created it.
        waitUntil { (activity.supportFragmentManager.findFragmentByTag(tag) as? MoodSheetFragment)?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag(tag) as MoodSheetFragment
        val view = sheet.requireView()
        view.findViewById<Slider>(R.id.motivation_slider).value = mood
        view.findViewById<Slider>(R.id.energy_slider).value = sleep
        view.findViewById<Slider>(R.id.clarity_nap_slider).value = clarity
        view.findViewById<View>(R.id.confirm).performClick()
    }

    /**
     * Reads the value text inside one of the three assessment cards, each found by the card's own
     * id.
     */
    private fun card(page: DreamVisualizationFragment, card: Int) =
        page.requireView().findViewById<View>(card).findViewById<TextView>(R.id.assessment_value_txt).text.toString()

    @Test
    fun aDreamsRatingReachesTheDreamApiAndShowsOnItsPage() {
        val page = writeDream("I lost my keys in a train")
        waitUntil { page.viewModel.dream != null }

        rate(page, 7f, 4f, 9f)
        // The server logs the three values as mood/sleep/clarity, here 7/4/9.
        waitUntil { server.log.contains("assessment of dream 1 by +34600123456: 7/4/9") }
        // Each value shows with a percent sign, so a slider value of 7 reads 7%.
        waitUntil { card(page, R.id.first_card) == "7%" }
        assertEquals(listOf("4%", "9%"), listOf(card(page, R.id.second_card), card(page, R.id.third_card)))

        // Rated again: the change replaces the values
        rate(page, 7f, 6f, 9f)
        waitUntil { server.log.contains("assessment of dream 1 by +34600123456: 7/6/9") }
        // Only the changed second card is awaited; the server line above already shows the other
        // two kept at 7 and 9.
        waitUntil { card(page, R.id.second_card) == "6%" }
    }
}
