/*
 * Deeplink with a show id from serials, which takes precedence over series.
 */
package deeplink

import deeplink.Deeplink

data class TvShowDeeplink(
    val showId: Int,
) : Deeplink()
