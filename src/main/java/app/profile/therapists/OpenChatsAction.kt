/*
 * Returns to the chat list: it sets the main start screen to chats, pops the profile off the back
 * stack, then shows the journal.
 */
package app.profile.therapists

import ui.main.StartScreen
import ui.main.MainViewModel

class OpenChatsAction(private val fragment: TherapistProfileFragment) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        val navigationViewModel = fragment.navigationViewModel.value as MainViewModel
        navigationViewModel.startScreen = StartScreen.CHATS
        fragment.navigator.popBackStack()
        fragment.navigator.showJournal()
    }
}
