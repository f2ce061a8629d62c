/*
 * Saves an attachment through DialogHelper when writing to storage is allowed; otherwise it asks
 * for the write-storage permission first.
 */
package net.zennorel.ui.chat

import android.Manifest
import android.os.Build
import android.net.Uri
import helpers.DialogHelper

/**
 * Internal listener for [ChatFragment]
 */
class SaveAttachmentHandler(private val fragment: ChatFragment) : Function1<Pair<Uri, String>, Unit> {

    override fun invoke(args: Pair<Uri, String>) {
        val (mediaUri, mimeType) = args
        // On Android 10 (API 29, Q) and later the permission is not checked, so saving goes ahead
        // without it.
        if (fragment.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DialogHelper.saveAttachment(mediaUri, fragment, mimeType)
        } else {
            fragment.cameraPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

}
