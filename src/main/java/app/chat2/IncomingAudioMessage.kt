package app.chat2

/**
 * These defaults start the message stopped, at position zero, with the seekbar disabled.
 */
data class IncomingAudioMessage(
    var isPlaying: Boolean = false,
    var currentPosition: Int = 0,
    var seekbarEnabled:Boolean = false
) : IncomingMessage() {
    // As Message2 compares it (the message and the playback state), so two clips are two items
    override fun equals(other: Any?) = super.equals(other)
}
