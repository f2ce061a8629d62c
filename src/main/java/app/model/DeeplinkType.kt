/*
 * Ordinals follow declaration order: INSTALL is 0, FOREGROUND is 1, OPEN is 2.
 */
package app.model

/**
 * Where the deeplink data came from: the install attribution, a link received while the app runs,
 * or the one that opened it.
 */
enum class DeeplinkType {
    INSTALL,
    FOREGROUND,
    OPEN
}
