/*
 * VerificationViewModel maps profile statuses to every entry except ONBOARDING.
 */
package ui.main

/**
 * The screen the app opens on, chosen from the profile status.
 */
enum class StartScreen {
    ONBOARDING,
    CREATE_USER,
    CATEGORIES,
    CHOOSE_THERAPIST,
    CHATS
}
