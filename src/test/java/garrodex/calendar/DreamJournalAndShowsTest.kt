/*
 * The journal test posts two dreams to the dream API with the signed-in user's token, opens the
 * journal and checks that only today's dream is listed under a heading built from the fragment's
 * MONTH_DAY_FORMAT. The two TV tests open the shows player, check the order of the shows, the mute
 * button's icons and the show id passed on to TvShowFragment, then open a show page directly to
 * read its details and its episode grid. Each test gets a fresh sign-up from SignedInScreensTest
 * before it runs.
 */
package garrodex.calendar

import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceLocator
import app.tvshow.player.EpisodeGridAdapter
import app.tvshow.player.PlayerFragment
import app.tvshow.player.TvShowAdapter
import app.tvshow.player.TvShowFragment
import java.time.LocalDate
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.ui.main.PageOpener
import net.zennorel.ui.main.ScreenOpener
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The dream journal and the TV shows. The journal is apart from DreamScreensTest: the app keeps the
 * dreams it fetched for the run, and a stored dream of today would hit the one-dream-a-day limit there.
 */
@RunWith(RobolectricTestRunner::class)
class DreamJournalAndShowsTest : SignedInScreensTest() {

    @Test
    fun theJournalListsTheDreamsOfTheSelectedDay() {
        // Dreams written on another device of the user
        val token = ServiceLocator.getAuthRepository(app).getAccessToken()
        // One dream from two days ago and one from today: only today's must appear, so the older
        // one checks that the list is filtered by day.
        listOf(LocalDate.now().minusDays(2) to "A dark forest", LocalDate.now() to "A bright house").forEach { (date, dream) ->
            OkHttpClient().newCall(
                Request.Builder().url("${System.getProperty(ServerHosts.PROPERTY)}/api/v2/dream/").header("Authorization", "Token $token")
                    .post("""{"date": "$date", "user_prompt": "$dream"}""".toRequestBody("application/json".toMediaType())).build()
            ).execute().close()
        }

        // The journal opens only after both posts have returned, since each call is executed
        // synchronously.
        PageOpener(activity)(Unit)

        val journal = screen<DreamCalendarFragment>()
        val list = journal.requireView().findViewById<RecyclerView>(R.id.recyclerDreams).adapter as DreamListAdapter
        // The adapter's dreams list stays empty until the fetch finishes.
        waitUntil { list.dreams.isNotEmpty() }
        assertEquals(listOf("A bright house"), list.dreams.map { it.dream })
        // The expected heading is built the same way: the dreams_of_date string filled with
        // today's month and day.
        assertEquals(String.format(journal.getString(R.string.dreams_of_date), DreamCalendarFragment.MONTH_DAY_FORMAT.format(LocalDate.now())),
            text(journal, R.id.textDateDreams))
    }

    @Test
    fun theShowsListPlaysTheNewestShowAndOpensAShow() {
        ScreenOpener(activity)(Unit)

        val player = screen<PlayerFragment>()
        waitUntil { text(player, R.id.textPlaying) == "Calm Minds" }
        val shows = player.requireView().findViewById<RecyclerView>(R.id.recyclerTvShows).adapter as TvShowAdapter
        assertEquals(listOf("Calm Minds", "Sleep Well"), shows.tvShows.map { it.name })
        // The trailer plays muted; the mute button turns the sound on and shows it
        val mute = player.requireView().findViewById<ImageButton>(R.id.buttonMute)
        // The drawable's shadow gives the resource it was created from, which tells which icon is
        // showing.
        waitUntil { shadowOf(mute.drawable).createdFromResId == R.drawable.ic_volume_mute_24 }
        mute.performClick()
        assertEquals(R.drawable.ic_volume_up_24, shadowOf(mute.drawable).createdFromResId)
        player.requireView().findViewById<View>(R.id.buttonWatch).performClick()
        // The first argument is the failure message; the show opened with Watch must carry id 1.
        assertEquals("ARG_SHOW_ID", 1, screen<TvShowFragment>().requireArguments().getInt("ARG_SHOW_ID"))
    }

    @Test
    fun aShowsPageHasItsDetailsAndItsEpisodesInOrder() {
        // Opens show 1's page directly with muted set, skipping the player list.
        activity.fragmentNavigator.showMuteSettings(1, muted = true)

        val show = screen<TvShowFragment>()
        waitUntil { text(show, R.id.textViewLabel) == "Calm Minds" }
        assertEquals("Talks on anxiety", text(show, R.id.textViewDetail))
        val episodes = show.requireView().findViewById<RecyclerView>(R.id.recyclerViewEpisodes).adapter as EpisodeGridAdapter
        waitUntil { episodes.episodes.isNotEmpty() }
        // The whole list is compared, so the episodes must come in this order.
        assertEquals(listOf("Worry", "Breathing"), episodes.episodes.map { it.name })
    }
}
