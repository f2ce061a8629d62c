/*
 * Opens the chat with the given uuid after popping the current back stack entry, with fromDream
 * set to false.
 */
package net.zennorel.ui.main

class ChatOpener(private val activity: MainActivity) : (String) -> Unit {

    override fun invoke(chatUuid: String) {
        activity.fragmentNavigator.popBackStack()
        activity.fragmentNavigator.showChat(chatUuid, fromDream = false)
    }
}
