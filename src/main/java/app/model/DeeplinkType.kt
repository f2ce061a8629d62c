package app.model

/**
 * Where a deeplink came from: received while the app runs, or the one that opened it.
 */
enum class DeeplinkType {
    FOREGROUND,
    OPEN
}
