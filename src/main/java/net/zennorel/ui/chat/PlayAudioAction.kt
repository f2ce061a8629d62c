/*
 * Plays an audio file on the fragment's shared player. It creates the MediaPlayer lazily with its
 * listeners and resumes from the saved position when already prepared, or else loads the path and
 * prepares asynchronously.
 */
package net.zennorel.ui.chat

import android.media.AudioAttributes
import android.media.MediaPlayer

import app.media2.CompletionListener
import app.media2.PreparedListener

import java.io.IOException

class PlayAudioAction(private val owner: ChatFragment) : (String) -> Unit {

    override fun invoke(path: String) {
        owner.audioPlayer.run {
            // Switching to a different path resets the existing player first, while replaying the
            // same path keeps it.
            if (mediaPlayer != null && path != sourcePath) stopAndReset()
            sourcePath = path

            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                mediaPlayer!!.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                mediaPlayer!!.setOnPreparedListener(PreparedListener(this@run))
                mediaPlayer!!.setOnCompletionListener(CompletionListener(this@run))
            }

            val player = mediaPlayer!!

            if (prepared) {
                // The saved state is used as the seek position before restarting.
                player.seekTo(state)
                player.start()
            } else {
                try {
                    player.setDataSource(path)
                    player.prepareAsync()
                } catch (e: IOException) {
                    // The failure is only printed, and the UI update message below is still sent.
                    e.printStackTrace()
                }
            }
            // Starts the periodic playback UI updates
            owner.audioUiUpdateHandler.sendEmptyMessageDelayed(1845, 100)
        }
    }
}
