/*
 * Shows a video by putting its path under "EXTRA_VIDEO_PATH" in a TimeoutDialogFragment's
 * arguments and displaying that dialog through the fragment's navigator.
 */
package net.zennorel.ui.chat

import android.os.Bundle
import video.TimeoutDialogFragment

/**
 * Internal listener for [ChatFragment]
 */
class OpenVideoPlayer(private val fragment: ChatFragment) : Function1<String, Unit> {

    override fun invoke(path: String) {
        val args = Bundle().apply {
            putString("EXTRA_VIDEO_PATH", path)
        }
        val dialogFragment = TimeoutDialogFragment().apply {
            arguments = args
        }
        fragment.navigator.showDialog(dialogFragment)
    }

}
