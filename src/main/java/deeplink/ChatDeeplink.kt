/*
 * Deeplink holding the value of the chatid query parameter as its uuid.
 */
package deeplink

import deeplink.Deeplink

data class ChatDeeplink(
    val uuid: String,
) : Deeplink()
