package app.chat2

/**
 * Playback state is kept on the item so the position and seekbar survive rebinding.
 */
data class OutgoingAudioMessage(
    var isPlaying: Boolean = false,
    var currentPosition: Int = 0,
    var seekbarEnabled: Boolean = false
): OutgoingMessage() {
    // As Message2 compares it (the message and the playback state), so two clips are two items
    override fun equals(other: Any?) = super.equals(other)
}
