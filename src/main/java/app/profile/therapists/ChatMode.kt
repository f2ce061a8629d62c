package app.profile.therapists

/**
 * How the therapist list was opened: picking a first therapist, or changing one.
 */
enum class ChatMode {
    FIRST_CHOOSE,
    CHANGE
}
