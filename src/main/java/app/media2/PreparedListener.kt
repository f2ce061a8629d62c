/*
 * Once the MediaPlayer is prepared, marks the owner prepared and starts playback. The `!!` throws
 * if the owner's mediaPlayer is null at that point.
 */
package app.media2

import android.media.MediaPlayer

class PreparedListener(
    private val owner: AudioPlayer
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        owner.prepared = true
        owner.mediaPlayer!!.start()
    }
}
