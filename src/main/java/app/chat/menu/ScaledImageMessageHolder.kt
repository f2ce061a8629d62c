/*
 * Shows an outgoing image message sized to its aspect ratio, on top of StatusMessageHolder's send
 * status. Each bind sets the image view's height from its width and the stored ratio, then picks a
 * URL. It cancels the previous Glide load and starts a new one into an ImageTarget, which hides
 * the progress indicator and shows the result. The last target and URL are kept between binds, so
 * a recycled row drops its stale request and keeps its picture when the URL has not changed.
 */
package app.chat.menu

import android.text.TextUtils
import android.view.View
import app.chat.ViewActionClickListener
import app.chat2.OutgoingImageMessage
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.CircularProgressIndicator
import net.zennorel.ui.chat.MessagesAdapter
import com.bumptech.glide.request.RequestOptions
import net.zennorel.R

class  ScaledImageMessageHolder(
    itemView: View,
    messagesCallback: MessagesAdapter.MessagesCallback
) : StatusMessageHolder<OutgoingImageMessage>(
    itemView,
    messagesCallback
), MessageItemHolder {

    val imageView: ShapeableImageView
    val progressIndicator: CircularProgressIndicator
    private val sizeOptions = RequestOptions().override(itemView.resources.getDimension(R.dimen.message_picture_height).toInt(), 1)
    private var imageTarget : ImageTarget? = null
    private var lastUrl : String? = null

    override fun bind(item: OutgoingImageMessage) {
        super.bind(item)
        // bind needs dataInfo; the !! throws when it is null.
        val info = item.message.dataInfo!!
        val layoutParams = imageView.layoutParams
        val imageWith = imageView.layoutParams.width.toDouble()
        // высота по соотношению сторон, без него квадрат
        val ratio = info.ratio ?: 1.0
        // Example: a width of 600 px and a ratio of 1.5 give a height of 400; with no ratio the
        // height equals the width.
        layoutParams.height = (imageWith / ratio).toInt()
        // A local uri comes first. A gif loads the full dataUrl, which ImageTarget starts if it
        // decodes as a GifDrawable. Otherwise a non-empty previewUrl is used, else dataUrl.
        val url = when {
            info.uri != null -> {
                info.uri.toString()
            }
            info.extension == "gif" -> {
                info.dataUrl
            }
            !TextUtils.isEmpty(info.previewUrl) -> {
                info.previewUrl
            }
            else -> {
                info.dataUrl
            }
        }

        // The old load is always cleared, so it cannot land in this row later; only a changed URL
        // blanks the view, so rebinding the same URL does not flash.
        imageTarget?.let {
            Glide.with(imageView.context).clear(it)
            if (url != lastUrl) {
                imageView.setImageDrawable(null)
            }
        }

        progressIndicator.visibility = View.VISIBLE

        val request = Glide.with(imageView.context)
            .load(url)
            .apply(sizeOptions)


        val target = ImageTarget(this)
        request.into(target);

        // Kept so the next bind can clear this request and compare URLs.
        imageTarget = target
        lastUrl = url
    }

    init{
        imageView = itemView.findViewById(R.id.item_image_message_image)
        progressIndicator = itemView.findViewById(R.id.item_message_progress)


        itemView.findViewById<ShapeableImageView>(R.id.item_image_message_image)
            .setOnClickListener(
                ViewActionClickListener(
                    this,
                    3,
                    messagesCallback
                )
            )
    }

    companion object {
        const val DEFAULT_VIEW_TYPE_SCALED_IMAGE = 0
    }
}
