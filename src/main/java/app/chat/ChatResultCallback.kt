package app.chat

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import net.zennorel.ui.chat.ChatFragment

/**
 * Callback handler for permission and activity results in ChatFragment.
 * Handles the picked file URI and the camera permission result.
 *
 * @param actionType The action type to determine which functionality to use
 * @param chatFragment The ChatFragment to control
 */
class ChatResultCallback(
    val actionType: Int,
    val chatFragment: ChatFragment
) : ActivityResultCallback<Any?> {

    /**
     * actionType fixes whether o1 is a Uri or a Boolean, so a registration with the wrong type
     * throws on the cast.
     */
    override fun onActivityResult(o1: Any?) {
        when (actionType) {
            // Case 0: Document picker result (Uri)
            0 -> {
                // A null Uri means the picker was cancelled, and nothing is done.
                val uri = o1 as Uri?
                uri?.let {
                    chatFragment.chatViewModel.onFileSelectedFromPicker(it)
                }
            }
            // Default: Permission grant result (Boolean)
            else -> {
                val isGranted = o1 as Boolean
                if (isGranted) {
                    // This runs only after the camera permission has been granted, as requested
                    // from the camera option when the permission was missing.
                    val errorRes = chatFragment.imageHelper.takeProfilePhoto(chatFragment)
                    if (errorRes != 0) {
                        chatFragment.showError(errorRes)
                    }
                }
            }
        }
    }
}
