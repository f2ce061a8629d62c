/*
 * Deeplink holding the link query parameter's value, unchanged, as its url.
 */
package deeplink

import deeplink.Deeplink

data class WebDeeplink(
    val url: String,
) : Deeplink()
