/*
 * Forwards both calls to package-level functions of deeplink and returns their results.
 */
package deeplink

/**
 * Reads the app's links for the screens that open them.
 */
class ParseDeeplinkUseCase {

    operator fun invoke(link: String) = parseDeeplink(link)

    fun isPurchaseLink(link: String) = deeplink.isPurchaseLink(link)
}
