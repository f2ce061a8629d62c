package app.chat

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import net.zennorel.ui.chat.ChatFragment

/**
 * Callback handler for activity result (document picker) in ChatFragment.
 * Handles the result from file picker and permissions map result.
 *
 * @param actionType The action type to determine which functionality to use
 * @param chatFragment The ChatFragment to control
 */
class ChatActivityResultCallback(
    val actionType: Int,
    val chatFragment: ChatFragment
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(o: Any?) {
        when (actionType) {
            // Case 0: Activity result for document picker
            0 -> {
                val result = o as ActivityResult
                // Results other than RESULT_OK, including a cancel, are ignored, as is an intent
                // with no data URI.
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let {
                        val viewModel = chatFragment.chatViewModel
                        val data = it.data
                        if (data != null) {
                            viewModel.onFileSelectedFromPicker(data)
                        }
                    }
                }
            }
            // Default: Permissions map result, the picker opens whatever was granted
            else -> {
                val permissionsMap = o as Map<*, *>
                // The picker opens whenever any result came back, even if every permission was
                // denied; only an empty map, as when the request is dismissed, skips it.
                if (permissionsMap.values.isNotEmpty()) {
                    chatFragment.pickImageFromDocumentPicker()
                }
            }
        }
    }
}
