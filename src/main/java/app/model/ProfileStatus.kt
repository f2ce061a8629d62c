/*
 * Declaration order sets the ordinals, from UNKNOWN at 0 to DELETED at 6.
 */
package app.model

/**
 * The profile status the server sends as a string; the first screen follows it.
 */
enum class ProfileStatus {
    UNKNOWN,
    EMPTY,
    BOT_NEW,
    BOT_CHOOSE_THERAPIST,
    THERAPY,
    BANNED,
    DELETED
}
