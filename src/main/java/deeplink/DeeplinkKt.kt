/*
 * Turns a link string into a typed deeplink by parsing it as a URI, switching on its host and
 * reading that host's query parameters. parseDeeplink returns null when the host is absent or
 * unknown, or when a required parameter is missing. isPurchaseLink checks only the host, against
 * the same two purchase hosts that parseDeeplink handles.
 */
package deeplink

import deeplink.Deeplink
import android.net.Uri

fun isPurchaseLink(link: String): Boolean {
    val uri = Uri.parse(link)
    // The host is compared as an exact string, and a link with no host falls to else and gives
    // false.
    return when (uri.host) {
        "discount-purchase",
        "purchase",
        -> true
        else -> false
    }
}

fun parseDeeplink(url: String): Deeplink? {
    val uri = Uri.parse(url)
    // A link with no host, such as a bare word, yields null before any matching.
    val host = uri.host ?: return null
    return when (host) {
        "coupon" -> {
            uri.getQueryParameter("code")?.let { code ->
                CouponDeeplink(code)
            }
        }
        "chat" -> {
            uri.getQueryParameter("chatid")?.let { chatId ->
                ChatDeeplink(chatId)
            }
        }
        "profile" -> {
            uri.getQueryParameter("uuid")?.let { uuid ->
                ProfileDeeplink(uuid)
            }
        }
        "dream" -> {
            uri.getQueryParameter("id")?.let { dreamId ->
                DreamDeeplink(dreamId.toIntOrNull() ?: return null)
            }
        }
        "support" -> SupportDeeplink
        "video" -> {
            // serials is checked before series, so "serials=5&series=9" gives TvShowDeeplink(5).
            // If neither is present or numeric, the result is VideoDeeplink.
            val showId = uri.getQueryParameter("serials")?.toIntOrNull()
            if (showId != null) {
                TvShowDeeplink(showId)
            } else {
                val episodeId = uri.getQueryParameter("series")?.toIntOrNull()
                if (episodeId != null) {
                    EpisodeDeeplink(episodeId)
                } else {
                    VideoDeeplink
                }
            }
        }
        "horoscope" -> HoroscopeDeeplink
        "purchase" -> PurchaseDeeplink
        "discount-purchase" -> {
            uri.getQueryParameter("promoid")?.let { promoId ->
                DiscountPurchaseDeeplink(promoId, uri.getQueryParameter("time")?.toLong() ?: 0)
            }
        }
        "home-screen" -> HomeScreenDeeplink
        "dream-widget" -> DreamWidgetDeeplink
        "weblink" -> uri.getQueryParameter("link")?.let { link ->
            WebDeeplink(link)
        }
        "category-list" -> CategoryDeeplink(uri.getQueryParameter("id"))
        else -> null
    }
}
