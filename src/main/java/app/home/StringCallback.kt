/*
 * Shows each received message string through MessageUtils.showMessage for the home fragment.
 */
package app.home

import extensions.MessageUtils

class StringCallback(private val fragment: HomeFragment) : Function1<String, Unit> {
    override fun invoke(message: String) {
        MessageUtils.showMessage(this.fragment, message)
    }
}
