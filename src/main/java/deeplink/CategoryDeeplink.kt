/*
 * Deeplink for the category-list host whose id stays null when the link has no id parameter.
 */
package deeplink

import deeplink.Deeplink

data class CategoryDeeplink(
    val id: String?,
) : Deeplink()
