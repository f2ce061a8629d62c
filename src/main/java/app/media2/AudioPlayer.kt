package app.media2

import android.media.MediaPlayer

class AudioPlayer {

    var mediaPlayer: MediaPlayer? = null
    var stopListener: StopCallback? = null
    var sourcePath: String? = null
    var state = 0
    var prepared = false

    fun stopAndReset() {
         // Nothing happens, the callback included, when no player exists.
         mediaPlayer?.run {
             stop()
             reset()
             state = 0
             prepared = false
             stopListener?.hideAudioUi()
        }
    }

    interface StopCallback {
        fun hideAudioUi()
    }
}
