/*
 * Forwards each Unit emission to MessageUtils.handleRefresh with the home fragment.
 */
package app.home

import extensions.MessageUtils

class RefreshCallback(private val fragment: HomeFragment) : Function1<Unit, Unit> {
    override fun invoke(unit: Unit) {
        MessageUtils.handleRefresh(fragment)
    }
}
