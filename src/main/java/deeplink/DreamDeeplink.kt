/*
 * Deeplink with a numeric dream id that parseDeeplink builds only from digits.
 */
package deeplink

import deeplink.Deeplink

data class DreamDeeplink(
    val id: Int,
) : Deeplink()
