package app.chat

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.zennorel.ui.chat.ChatFragment

/**
 * Click listener for photos and videos option.
 * Requests the media permissions when none of them is granted, otherwise opens the document picker.
 */
class MediaPermissionClickListener(
    val mediaPermissions: Array<String>,
    val chatFragment: ChatFragment,
    val sheetDialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {

        // With an empty permission array this stays false and the picker opens directly.
        var noneGranted = false

        // Check photo and video permissions
        if (mediaPermissions.isNotEmpty()) {
            // The request is made only when every permission is denied; a single granted one, such
            // as photos without videos, is enough to open the picker.
            noneGranted = mediaPermissions.none { permission ->
                chatFragment.hasPermission(permission)
            }
        }

        if (noneGranted) {
            chatFragment.mediaPermissionLauncher.launch(mediaPermissions)
        } else {
            chatFragment.pickImageFromDocumentPicker()
        }

        sheetDialog.dismiss()
    }
}
