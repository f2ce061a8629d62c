/*
 * The three states the chat's voice recording controls switch between.
 */
package audio

/**
 * The voice recording controls of the chat input: recording, a finished recording ready to play
 * back or send, or hidden.
 */
enum class AudioState {
    Recording,
    Paused,
    Idle
}
