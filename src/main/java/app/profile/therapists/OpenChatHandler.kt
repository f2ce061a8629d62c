/*
 * Opens the chat with the given uuid: sets chats as the start screen, pops the current screen,
 * opens the main screen, then the chat on top.
 */
package app.profile.therapists

import ui.main.StartScreen

/**
 * Callback — open chat.
 */
class OpenChatHandler(private val fragment: ChooseTherapistFragment) :
    (String) -> Unit {
    override fun invoke(uuid: String) {
        fragment.mainViewModel.startScreen = StartScreen.CHATS
        fragment.navigator().popBackStack()
        fragment.navigator().openMainScreen()
        fragment.navigator().openChat(uuid, false)
    }
}
