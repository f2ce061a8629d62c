/*
 * Shows an image by passing its file path in the arguments of a CropDialogFragment and displaying
 * that dialog through the fragment's navigator.
 */
package net.zennorel.ui.chat

import android.os.Bundle
import app.photo.crop.CropDialogFragment

/**
 * Internal listener for [ChatFragment]
 */
class OpenImageViewer(private val fragment: ChatFragment) : Function1<String, Unit> {

    override fun invoke(path: String) {
        val args = Bundle().apply {
            putString("net.zennorel.extra.EXTRA_IMAGE_PATH", path)
        }
        val dialogFragment = CropDialogFragment().apply {
            arguments = args
        }
        fragment.navigator.showDialog(dialogFragment)
    }

}
