/*
 * Holds a MediaPlayer together with its saved position, prepared flag and stop callback.
 * stopAndReset returns the player to idle, clears that state and notifies the callback. The
 * position, isPrepared and listener properties read and write the same fields.
 */
package app.media2

import android.media.MediaPlayer

class AudioPlayer {

    var mediaPlayer: MediaPlayer? = null
    var stopListener: StopCallback? = null
    var sourcePath: String? = null
    var state = 0
    var prepared = false

    /**
     * Nothing happens when mediaPlayer is null, and in that case the callback is not called
     * either.
     */
    fun stopAndReset() {
         mediaPlayer?.run {
             stop()
             // After reset the player must be prepared again before it can play, which is why
             // prepared is cleared.
             reset()
             state = 0
             prepared = false
             stopListener?.hideAudioUi()
        }
    }

    interface StopCallback {
        fun hideAudioUi()
    }

    // The names the chat screen uses: the saved playback position, the prepared flag and the
    // stop callback
    var position: Int
        get() = state
        set(value) { state = value }

    /**
     * Java callers see the setter as setIsPrepared.
     */
    @set:JvmName("setIsPrepared")
    var isPrepared: Boolean
        get() = prepared
        set(value) { prepared = value }

    /**
     * The getter returns null when stopListener is a plain StopCallback rather than a Listener.
     */
    var listener: Listener?
        get() = stopListener as? Listener
        set(value) { stopListener = value }

    interface Listener : StopCallback {
        fun onStopped()

        /**
         * A Listener receives hideAudioUi as onStopped.
         */
        override fun hideAudioUi() = onStopped()
    }
}
