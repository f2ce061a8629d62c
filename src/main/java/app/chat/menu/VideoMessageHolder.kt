/*
 * Shows an outgoing video message as a thumbnail with a play icon, on top of StatusMessageHolder's
 * send status. Each bind picks a URL, cancels the previous Glide load and starts a new one into a
 * VideoTarget. VideoTarget hides the spinner and shows the play icon only once the thumbnail has
 * loaded. For a local uri, or when previewUrl is null, Glide is asked for a frame of the video
 * itself. The last target and URL are kept to drop stale requests and to avoid blanking a
 * thumbnail that has not changed.
 */
package app.chat.menu

import android.view.View
import app.booking.sheet.ActionClickListener
import app.chat2.OutgoingVideoMessage
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.CircularProgressIndicator
import net.zennorel.ui.chat.MessagesAdapter
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import net.zennorel.R

class VideoMessageHolder(
    itemView: View,
    messagesCallback: MessagesAdapter.MessagesCallback
) : StatusMessageHolder<OutgoingVideoMessage>(
    itemView,
    messagesCallback
), MessageItemHolder {

    val imageView: ShapeableImageView
    val progressIndicator: CircularProgressIndicator
    private val sizeOptions = RequestOptions().override(itemView.resources.getDimension(R.dimen.message_picture_height).toInt(), 1)
    /**
     * TARGET_FRAME is in microseconds, so the frame is taken at 1,000 µs.
     */
    private val frameOptions = RequestOptions().set(VideoDecoder.TARGET_FRAME, 1_000L)
    private var imageTarget : VideoTarget? = null
    private var lastUrl: String? = null
    /**
     * Public so VideoTarget can show or hide it.
     */
    val playIcon: View

    override fun bind(item: OutgoingVideoMessage) {
        super.bind(item)
        val msg = item.message
        val info = msg.dataInfo!!
        val url = when {
            info.uri != null -> {
                info.uri.toString()
            }
            !info.previewUrl.isNullOrEmpty() -> {
                info.previewUrl
            }
            else -> {
                info.dataUrl
            }
        }
        // The old load is always cleared, so it cannot land in this row later; only a changed URL
        // blanks the view. Rebinding the same URL keeps the current thumbnail.
        imageTarget?.let {
            Glide.with(imageView.context).clear(it)
            if (url != lastUrl) {
                imageView.setImageDrawable(null)
            }
        }

        progressIndicator.visibility = View.VISIBLE
        // The play icon stays hidden until VideoTarget reports success, and stays hidden if the
        // load fails.
        playIcon.visibility = View.GONE

        val request = Glide.with(imageView.context)
            .load(url)
            .apply(sizeOptions)

        // берём кадр из самого видео
        if (info.uri != null || info.previewUrl == null) {
            request.apply(frameOptions)
        }
        val target = VideoTarget(this)
        request.into(target);

        imageTarget = target
        lastUrl = url
    }

    init {
        imageView = itemView.findViewById(R.id.item_image_message_image)
        progressIndicator = itemView.findViewById(R.id.item_message_progress)
        playIcon = itemView.findViewById(R.id.item_video_message_play)


        itemView.findViewById<ShapeableImageView>(R.id.item_image_message_image)
            .setOnClickListener(ActionClickListener(this, 4, messagesCallback))
    }

    companion object {
        const val DEFAULT_VIEW_TYPE_VIDEO = 0
    }
}
