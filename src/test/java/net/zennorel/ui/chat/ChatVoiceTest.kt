package net.zennorel.ui.chat

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.SeekBar
import app.chat.menu.AudioMessageHolder
import app.chat.menu.AudioMessageViewHolder
import app.chat2.DataInfo
import app.chat2.IncomingAudioMessage
import app.chat2.OutgoingAudioMessage
import java.io.File
import java.net.URL
import java.time.Duration
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.rows
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import standin.StandInServer

/** A voice message: recorded with the record button, sent, and played in the chat with its progress. */
@RunWith(RobolectricTestRunner::class)
class ChatVoiceTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // The newest voice message the stand-in keeps, and its file's URL
    @Suppress("UNCHECKED_CAST")
    private fun sentUrl() = (server.messages.getValue("chat-1").last { it["type"] == "MSG_AUDIO" }["dataInfo"] as Map<String, Any?>)["dataUrl"] as String

    @Test
    fun aVoiceMessageIsRecordedSentAndPlayedWithItsProgress() {
        signUpWithProfile(app, server, "600123472")
        val activity = startApp()
        val chat = openChatFromChatsTab(activity)

        // Record: the microphone is the host's, which fills the file the recorder was given
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.findViewById<View>(R.id.btnVoiceRecord).performClick()
        val recorder = shadowOf(chat.chatViewModel.audioRecorder.recorder!!)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        val voice = ByteArray(4096) { (it % 251).toByte() }
        File(recorder.outputPath).writeBytes(voice)
        activity.findViewById<View>(R.id.btnStopRecord).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnSend).visibility)

        // Send: the server keeps it as a voice message
        activity.findViewById<View>(R.id.btnSend).performClick()
        assertTrue(idleUntil(20) { server.log.any { it.startsWith("AUDIO from +34600123472 in chat-1") } })
        val url = sentUrl()
        assertArrayEquals(voice, URL(url).readBytes())

        // Play: the speaker is the host's, which plays the clip for 3 s; the row's bar follows it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3000, 0))
        fun row() = rows(chat.recyclerMessages).firstOrNull { it.findViewById<View>(R.id.item_audio_message_play) != null }
        assertTrue(idleUntil(20) { chat.messagesAdapter.items.any { it is OutgoingAudioMessage && it.message.dataInfo?.url == url } })
        activity.findViewById<View>(R.id.fab_scroll_down).performClick()
        assertTrue(idleUntil { row() != null })
        // (the clock is the host's, which a background thread may also move on: the bar stands no later than it)
        val tapped = SystemClock.uptimeMillis()
        row()!!.findViewById<View>(R.id.item_audio_message_play).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val bar = row()!!.findViewById<SeekBar>(R.id.item_audio_message_seekbar)
        assertEquals(3000, bar.max)
        assertTrue("${bar.progress}", bar.progress in 1000..SystemClock.uptimeMillis() - tapped)
        assertEquals(View.VISIBLE, row()!!.findViewById<View>(R.id.item_audio_message_pause).visibility)

        // A message that comes while it plays leaves the row playing
        server.therapistWrites("chat-1", "Lovely to hear you")
        assertTrue(idleUntil(20) { chat.messagesAdapter.items.any { it.message.data == "Lovely to hear you" } })
        assertEquals(View.VISIBLE, row()!!.findViewById<View>(R.id.item_audio_message_pause).visibility)

        // A row that showed a shorter clip and is bound to a longer one stands at the longer one's place;
        // two clips are two items
        val sent = chat.messagesAdapter.items.last { it is OutgoingAudioMessage } as OutgoingAudioMessage
        fun clip(duration: Int) = sent.message.copy(dataInfo = DataInfo(url, null, duration, null, 0, null, "audio/mpeg", null, null))
        val outgoing = chat.messagesAdapter.onCreateViewHolder(chat.recyclerMessages, R.layout.item_message_outgoing_audio) as AudioMessageHolder
        outgoing.bind(OutgoingAudioMessage().apply { message = clip(1000); state = sent.state })
        outgoing.bind(OutgoingAudioMessage(currentPosition = 2000).apply { message = clip(3000); state = sent.state })
        assertEquals(2000, outgoing.itemView.findViewById<SeekBar>(R.id.item_audio_message_seekbar).progress)
        val incoming = chat.messagesAdapter.onCreateViewHolder(chat.recyclerMessages, R.layout.item_message_incoming_audio) as AudioMessageViewHolder
        incoming.bind(IncomingAudioMessage().apply { message = clip(1000) })
        incoming.bind(IncomingAudioMessage(currentPosition = 2000).apply { message = clip(3000) })
        assertEquals(2000, incoming.itemView.findViewById<SeekBar>(R.id.audio_seek_bar).progress)
        assertNotEquals(IncomingAudioMessage().apply { message = clip(1000) }, IncomingAudioMessage().apply { message = clip(3000) })
        assertNotEquals(OutgoingAudioMessage().apply { message = clip(1000) }, OutgoingAudioMessage().apply { message = clip(3000) })
    }

    companion object {
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
