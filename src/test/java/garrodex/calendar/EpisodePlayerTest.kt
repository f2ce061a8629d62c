/*
 * Opens show 1's page, clicks the second episode in its grid and follows it into EpisodeFragment's
 * vertical list, checking the selected index, the media item's URI built from the server's base
 * address, the player's state and the play button's icon. Pausing opens the episode picker dialog,
 * taken as the latest dialog; picking the first episode closes it and scrolls the list back to the
 * top. The first item's download button then queues one DownloadManager request, and once the test
 * has written the file into the public Downloads folder, the same button starts a chooser with a
 * file-provider URI.
 */
package garrodex.calendar

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.media3.common.Player
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tvshow.player.EpisodeListAdapter
import app.tvshow.player.TvShowFragment
import java.io.File
import net.zennorel.R
import net.zennorel.texts
import net.zennorel.ui.tvshows.EpisodeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The episode player: an episode picked on the show's page plays in the vertical list, another is picked, one downloaded and shared. */
@RunWith(RobolectricTestRunner::class)
class EpisodePlayerTest : SignedInScreensTest() {

    @Test
    fun anEpisodePlaysAnotherIsPickedAndOneIsDownloadedAndShared() {
        activity.fragmentNavigator.showMuteSettings(1, muted = true)
        val grid = screen<TvShowFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerViewEpisodes)
        // Position 1 must be bound before it can be clicked.
        waitUntil { grid.findViewHolderForAdapterPosition(1) != null }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val episodes = screen<EpisodeFragment>().recyclerEpisodes
        // selectedIndex follows the grid position clicked, here 1.
        waitUntil { episodes.selectedIndex == 1 }
        assertEquals("Breathing", episodes.episodes[1].name)
        // Built from the server property, so the expected URI follows whatever address the server
        // started on.
        val url = "${System.getProperty("zennorel.server")}/videos/11.wav"
        assertEquals(Uri.parse(url), episodes.player.currentMediaItem!!.localConfiguration!!.uri)
        // Playing as far as the host goes: prepared, asked to play and without error
        waitUntil { episodes.player.playbackState != Player.STATE_IDLE }
        assertTrue(episodes.player.playWhenReady)
        assertEquals(null, episodes.player.playerError)
        // The play button shows the pause icon while the player is asked to play.
        assertEquals(R.drawable.ic_pause_filled, shadowOf(episodes.playButton.drawable).createdFromResId)

        // Paused: the episode picker opens; another episode picked brings the list to it
        episodes.playButton.performClick()
        assertEquals(R.drawable.ic_play_filled, shadowOf(episodes.playButton.drawable).createdFromResId)
        // getLatestDialog returns the dialog shown most recently, here the picker opened by the
        // pause.
        val picker = ShadowDialog.getLatestDialog()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf("Worry", "Breathing"), (list.adapter as EpisodeListAdapter).episodes.map { it.name })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking closes the dialog at once, checked without a wait.
        assertTrue(!picker.isShowing)
        // The scroll back to the picked episode is awaited, since it comes after the dialog
        // closes.
        waitUntil { (episodes.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }

        // Download: the system's download manager gets the episode's file for the Downloads folder
        val worry = episodes.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(worry).contains("Worry"))
        worry.findViewById<View>(R.id.btn_download).performClick()
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        // firstNotNullOf takes the first id in 0..1 that holds a request, and throws if neither
        // does.
        val request = shadowOf((0L..1L).firstNotNullOf { downloads.getRequest(it) })
        assertEquals(Uri.parse("${System.getProperty("zennorel.server")}/videos/10.wav"), request.uri)
        assertEquals("Worry", request.title.toString())

        // Once the file is there, the same button shares it (the Downloads folder in the device's
        // external storage, as on a device; Robolectric keeps the two apart)
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Worry")
        // Points the shadow's external storage at the folder above Downloads, so the app's lookup
        // of the episode's file in Downloads finds the one written below.
        ShadowEnvironment.setExternalStorageDirectory(file.parentFile!!.parentFile!!.toPath())
        file.parentFile!!.mkdirs()
        // The bytes are fetched from the server's own URL for this episode, so the shared file
        // matches what the download asked for.
        file.writeBytes(server.server.url("/videos/10.wav").toUrl().readBytes())
        // With the file present, the same button shares it instead of downloading again.
        worry.findViewById<View>(R.id.btn_download).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("video/*", shared.type)
        // The URI goes through the file provider's downloads path, with the file named after the
        // episode.
        assertEquals(Uri.parse("content://net.zennorel.app.fileprovider/downloads/Worry"), shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }
}
