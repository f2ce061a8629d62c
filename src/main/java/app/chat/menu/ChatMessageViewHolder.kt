/*
 * Binds a file message row, taking the name and formatted size from the message's dataInfo. Taps
 * on the file row or on the download icon go to MessagesCallback through two separate listeners
 * set up once.
 */
package app.chat.menu

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.MultiActionClickListener
import app.chat.ViewActionClickListener
import net.zennorel.R
import app.chat2.IncomingImageMessage
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback
import app.util.DurationFormatter

class ChatMessageViewHolder(
  itemView: View,
  messagesCallback: MessagesCallback
) : ChatMessageViewHolder4<Any>(
  itemView,
  messagesCallback
), MessageItemHolder {

  val titleText = itemView.findViewById<TextView>(R.id.text_view)
  val subtitleText = itemView.findViewById<TextView>(R.id.file_size_text)

  init {
    itemView.findViewById<LinearLayout>(R.id.file_layout).setOnClickListener(
      MultiActionClickListener(this, 2, messagesCallback)
    )
    itemView.findViewById<ImageView>(R.id.download_image).setOnClickListener(
      ViewActionClickListener(this, 1, messagesCallback)
    )
  }

  override fun bind(item: Any) {
    item as IncomingImageMessage
    super.bind(item)

    val dataInfo = item.message.dataInfo
    // With no dataInfo both labels get null, which a TextView shows as empty text, so stale values
    // from a recycled item are cleared.
    titleText.text = dataInfo?.customName

    val fileSize = item.message.dataInfo
      ?.let { info -> DurationFormatter.formatFileSize(info.size) }
    subtitleText.text = fileSize
  }

  companion object {
    const val DEFAULT_VALUE = 0
  }
}
