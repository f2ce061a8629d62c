package app.model

/**
 * Where the deeplink data came from.
 */
enum class DeeplinkType {
    INSTALL
}
