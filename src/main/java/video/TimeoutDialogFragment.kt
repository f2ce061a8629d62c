/*
 * A dialog fragment that shows a VideoView with platform controls and plays the video whose path
 * or URL is passed in its arguments.
 */
package video

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import app.ui.base.BaseDialogFragment
import net.zennorel.R

/**
 * Plays a chat video full screen with the platform's playback controls. The video's path or URL
 * comes under [EXTRA_VIDEO_PATH].
 */
class TimeoutDialogFragment : BaseDialogFragment() {

    override fun getBackgroundColorRes(): Int = android.R.color.black

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_video_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val video = view.findViewById<VideoView>(R.id.video_player)
        // The controller is anchored to the video view so that its controls appear over it.
        video.setMediaController(MediaController(requireContext()).also { it.setAnchorView(video) })
        // requireArguments throws when there are no arguments, and a missing EXTRA_VIDEO_PATH
        // leaves Uri.parse with null, which throws.
        video.setVideoURI(Uri.parse(requireArguments().getString(EXTRA_VIDEO_PATH)))
        // Playback is requested at once; VideoView begins once the source is prepared.
        video.start()
    }

    companion object {
        const val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
    }
}
