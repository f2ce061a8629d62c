/*
 * When playback completes, this calls the owning AudioPlayer's stopAndReset, which resets it and
 * hides the audio UI.
 */
package app.media2

import android.media.MediaPlayer

class CompletionListener(private val owner: AudioPlayer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        owner.stopAndReset()
    }
}
