/*
 * Deeplink holding a profile uuid read from the uuid query parameter.
 */
package deeplink

import deeplink.Deeplink

data class ProfileDeeplink(
    val uuid: String,
) : Deeplink()
