/*
 * Shows the given text in a simple bottom sheet on the activity.
 */
package net.zennorel.ui.main

import extensions.showSimpleBottomSheet

class MessageShower(private val activity: MainActivity) : (String) -> Unit {

    override fun invoke(message: String) {
        activity.showSimpleBottomSheet(message = message)
    }
}
