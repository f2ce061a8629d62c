/*
 * Loads a message image through Glide at original size into an ImageMessageTarget and shows a
 * loader until the load finishes. The holder remembers its last target and URL, so a rebind with a
 * different URL first clears the old request and image.
 */
package app.chat.menu

import android.text.TextUtils
import android.view.View
import app.booking.sheet.ActionClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.CircularProgressIndicator
import net.zennorel.R
import app.chat2.IncomingFileMessage
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback

class ImageMessageViewHolder(itemView: View, messagesCallback: MessagesCallback)
  : ChatMessageViewHolder4<Any>(itemView, messagesCallback), MessageItemHolder {
  val imageView = itemView.findViewById<ShapeableImageView>(R.id.image_view)
  val progressIndicator = itemView.findViewById<CircularProgressIndicator>(R.id.loader)
  val requestOptions = RequestOptions()
    .override(Target.SIZE_ORIGINAL)
  var target: ImageMessageTarget? = null
  var loadedUrl: String? = null

  override fun bind(item: Any) {
    item as IncomingFileMessage
    super.bind(item)

    val dataInfo = item.message.dataInfo!!

    val layoutParams = imageView.layoutParams
    // Height follows the stored aspect ratio, which defaults to 1.0. A width of 600 with ratio 1.5
    // gives a height of 400.
    layoutParams.height = (imageView.layoutParams.width / (dataInfo.ratio ?: 1.0)).toInt()

    // GIFs always load the full dataUrl. Other files use previewUrl unless it is null or empty.
    val url = if (dataInfo.extension == "gif") dataInfo.dataUrl
    else {
      if (TextUtils.isEmpty(dataInfo.previewUrl)) dataInfo.dataUrl
      else dataInfo.previewUrl
    }

    // clear target.
    if (target != null && url != loadedUrl) {
      Glide.with(imageView.context)
        .clear(target)
      imageView.setImageDrawable(null)
    }

    // start load.
    progressIndicator.visibility = View.VISIBLE
    val glideRequest = Glide.with(imageView.context)
      .load(url)
      .apply(requestOptions)
    // A new target is created on every bind, and the field keeps it so the next bind can clear it.
    val target = ImageMessageTarget(this)
    glideRequest.into(target)

    this.target = target
    loadedUrl = url
  }

  init {
    imageView.setOnClickListener(
      ActionClickListener(this, 2, messagesCallback)
    )
  }

  companion object {
    const val DEFAULT_VALUE = 0
  }
}
