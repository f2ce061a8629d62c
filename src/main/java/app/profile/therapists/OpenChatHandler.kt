package app.profile.therapists

import ui.main.FilterType

/**
 * Callback — open chat.
 */
class OpenChatHandler(private val fragment: ChooseTherapistFragment) :
    (String) -> Unit {
    override fun invoke(uuid: String) {
        fragment.mainViewModel.startScreen = FilterType.CHATS
        // Pops first so the main screen and chat open on a clean back stack, with chats as the
        // start tab.
        fragment.navigator().popBackStack()
        fragment.navigator().openMainScreen()
        fragment.navigator().openChat(uuid, false)
    }
}
