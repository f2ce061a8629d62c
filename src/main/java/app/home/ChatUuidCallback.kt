/*
 * Opens the chat screen for the received chat uuid, passing false.
 */
package app.home

class ChatUuidCallback(private val fragment: HomeFragment) :
    Function1<String, Unit> {
    override fun invoke(chatUuid: String) {
        fragment.navigator().showChat(chatUuid, false)
    }
}
