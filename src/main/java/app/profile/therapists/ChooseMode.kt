package app.profile.therapists

/**
 * CHOOSE opens a therapist to start a chat with; VIEW shows the therapist of an existing chat.
 */
enum class ChooseMode {
    CHOOSE,
    VIEW
}
