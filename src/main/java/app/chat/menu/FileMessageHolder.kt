/*
 * Shows an outgoing file message row on top of StatusMessageHolder's send status. The title is the
 * file's custom name and the subtitle is its size, formatted by DurationFormatter.formatFileSize.
 * Two views forward taps to messagesCallback through click listeners that carry this holder and
 * different action codes.
 */
package app.chat.menu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.booking.sheet.ActionClickListener
import app.booking.sheet.ViewClickListener
import app.chat2.OutgoingFileMessage
import app.util.DurationFormatter
import net.zennorel.ui.chat.MessagesAdapter
import net.zennorel.R

class FileMessageHolder(
    itemView: View,
    messagesCallback: MessagesAdapter.MessagesCallback
) : StatusMessageHolder<OutgoingFileMessage>(
    itemView,
    messagesCallback
), MessageItemHolder {

    private val titleText: TextView
    private val containerView: ConstraintLayout
    private val imageView: ImageView
    private val subtitleText: TextView

    override fun bind(item: OutgoingFileMessage) {
        super.bind(item)
        var info = item.message.dataInfo
        titleText.setText(info?.customName)
        info = item.message.dataInfo
        // When dataInfo is null both texts are set to null, which empties them in a recycled row
        // instead of leaving the previous file's name and size.
        val s = info?.let { DurationFormatter.formatFileSize(it.size) }
        subtitleText.setText(s)
    }

    companion object {
        const val DEFAULT_VIEW_TYPE_FILE = 0
    }

    init {
        titleText = itemView.findViewById(R.id.item_file_title)
        containerView = itemView.findViewById(R.id.item_image_message_image)
        imageView = itemView.findViewById(R.id.item_copy_message_info)
        subtitleText = itemView.findViewById(R.id.item_file_subtitle)
        containerView.setOnClickListener(
            ActionClickListener(
                this,
                3,
                messagesCallback
            )
        )
        imageView.setOnClickListener(
            ViewClickListener(
                this,
                5,
                messagesCallback
            )
        )
    }
}
