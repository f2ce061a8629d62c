package deeplink

/**
 * A link into the app, parsed by parseDeeplink.
 */
sealed class Deeplink
