/*
 * Handles taps on chat menu items by mode: 0 navigates back from the chat screen through
 * MessageUtils, and any other value opens the transaction history.
 */
package app.chat

import android.view.View
import extensions.MessageUtils
import net.zennorel.ui.chat.ChatFragment

class ChatMenuClickListener(
    private val mode: Int,
    private val chatFragment: ChatFragment,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                MessageUtils.navigateBack(chatFragment)
            }
            else -> {
                chatFragment.showTransactionHistory()
            }
        }
    }
}
