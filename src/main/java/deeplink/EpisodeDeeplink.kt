/*
 * Deeplink with an episode id taken from series when serials is unusable.
 */
package deeplink

import deeplink.Deeplink

data class EpisodeDeeplink(
    val episodeId: Int,
) : Deeplink()
