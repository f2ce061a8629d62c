package app.chat2

/**
 * These defaults start the message stopped, at position zero, with the seekbar disabled.
 */
data class IncomingAudioMessage(
    var isPlaying: Boolean = false,
    var currentPosition: Int = 0,
    var seekbarEnabled:Boolean = false
) : IncomingMessage()
