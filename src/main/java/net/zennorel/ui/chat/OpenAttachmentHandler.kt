/*
 * Opens an attachment in an external viewer app via an ACTION_VIEW intent carrying its URI and
 * MIME type, or shows a toast when no installed activity can handle it.
 */
package net.zennorel.ui.chat

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import net.zennorel.R

/**
 * Internal listener for [ChatFragment]
 */
class OpenAttachmentHandler(private val fragment: ChatFragment) : Function1<Pair<Uri, String>, Unit> {

    override fun invoke(args: Pair<Uri, String>) {
        val (mediaUri, mimeType) = args
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            setDataAndType(mediaUri, mimeType)
            // Lets the chosen viewer app read the URI passed in the intent.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // verify whether intent resolves to at least one
        // activity
        val activities = fragment.requireContext().packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // Checking first avoids the ActivityNotFoundException that startActivity throws when
        // nothing matches the intent.
        if (activities.size > 0) {
            fragment.startActivity(intent)
        } else {
            fragment.showToast(R.string.error_file_viewer)
        }
    }

}
