/*
 * Opens one chat: it sets the main start screen to chats, pops the profile off the back stack,
 * then shows the journal and that chat.
 */
package app.profile.therapists

import ui.main.StartScreen
import ui.main.MainViewModel

class OpenChatAction(private val fragment: TherapistProfileFragment) : Function1<String, Unit> {
    override fun invoke(chatUuid: String) {
        val navigationViewModel = fragment.navigationViewModel.value as MainViewModel
        navigationViewModel.startScreen = StartScreen.CHATS
        fragment.navigator.popBackStack()
        fragment.navigator.showJournal()
        fragment.navigator.showChat(chatUuid, false)
    }
}
