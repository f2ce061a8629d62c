package app.chat2

/**
 * Playback state is kept on the item so the position and seekbar survive rebinding.
 */
data class OutgoingAudioMessage(
    var isPlaying: Boolean = false,
    var currentPosition: Int = 0,
    var seekbarEnabled: Boolean = false
): OutgoingMessage()
