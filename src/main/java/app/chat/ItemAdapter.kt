package app.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.Chat
import app.chat2.CouponMessage
import app.chat2.OutgoingMessage
import app.di.ServiceLocator
import app.image.ImageOptions
import app.util.DurationFormatter
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import net.zennorel.App
import net.zennorel.R
import java.util.Locale

class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: ((Chat) -> Unit)? = null
    var onExpandClick: ((Chat) -> Unit)? = null
    var onRedeemClick: ((Chat) -> Unit)? = null
    var onMuteClick: ((Chat) -> Unit)? = null
    val items: ArrayList<Chat> = ArrayList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val entry = items[position]
        with(holder as ItemViewHolder) {

            Glide.with(this.itemView.context)
                .load(entry.info.avatarUrl)
                .apply(ImageOptions.defaultOptions())
                .placeholder(R.drawable.ic_default_restaurant)
                .into(image)

            val title = entry.info.title
            titleText.text = title

            val statusColor: Int
            val statusText1: String
            if (entry.info.isActive) {
                statusColor = colorActive
                statusText1 = activeLabel
            } else if (entry.info.isExpired) {
                statusColor = colorWarning
                statusText1 = expiredLabel
            } else {
                statusColor = colorMuted
                statusText1 = unknownLabel
            }

            statusText.setTextColor(statusColor)
            statusText.text = statusText1

            val lastMessage = entry.lastMessage
            if (lastMessage != null) {
                val source = lastMessage.message
                val tempText: String? =
                    if (lastMessage is CouponMessage) {
                        lastMessage.coupon.title
                    } else {
                        source.data
                    }

                detailText.text = tempText

                @ColorInt val color: Int =
                    if (lastMessage is OutgoingMessage || source.isRead) {
                        colorPrimary
                    } else {
                        colorNeutral
                    }

                detailText.setTextColor(color)

                val ctx = this.itemView.context
                val dateLabel =
                    DurationFormatter.formatRelativeTime(ctx, locale, source.creationDate)
                subtitleText.text = dateLabel

                val count = entry.unreadCount
                if (count > 0) {
                    badgeText.text = entry.unreadCount.toString()
                    badgeText.visibility = View.VISIBLE
                } else {
                    badgeText.visibility = View.GONE
                }
            }

            val isImageBlocked: Boolean
            val isMutedVisible: Boolean
            if (entry.isImageBlocked) {
                isImageBlocked = true
                isMutedVisible = false
            } else {
                isImageBlocked = false
                isMutedVisible = entry.isMuted
            }

            imageBlockedView.isVisible = isImageBlocked
            imageMutedView.isVisible = isMutedVisible

            val actionIcon = if (entry.isMuted) activeIcon else placeholderIcon
            actionButton.icon = actionIcon
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_chats, parent, false)
        return ItemViewHolder(view)
    }

    companion object {
        const val defaultFlags = 0
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val titleText: TextView = itemView.findViewById(R.id.title)
        val subtitleText: TextView = itemView.findViewById(R.id.subtitle)
        val statusText: TextView = itemView.findViewById(R.id.status)
        val detailText: TextView = itemView.findViewById(R.id.detail)
        val badgeText: TextView = itemView.findViewById(R.id.badge)
        val imageBlockedView: ImageView = itemView.findViewById(R.id.imageBlocked)
        val imageMutedView: ImageView = itemView.findViewById(R.id.imageMuted)
        val expandArea: View = itemView.findViewById(R.id.expand_area)
        val actionButton: MaterialButton = itemView.findViewById(R.id.action)

        @ColorInt
        val colorNeutral: Int = ContextCompat.getColor(itemView.context, R.color.colorNeutral)

        @ColorInt
        val colorActive: Int = ContextCompat.getColor(itemView.context, R.color.colorTertiary)

        @ColorInt
        val colorPrimary: Int = ContextCompat.getColor(itemView.context, R.color.colorPrimary)

        @ColorInt
        val colorWarning: Int = ContextCompat.getColor(itemView.context, R.color.colorWarning)

        @ColorInt
        val colorMuted: Int = ContextCompat.getColor(itemView.context, R.color.colorMuted)

        val expiredLabel: String = itemView.context.getString(R.string.label_expired)
        val activeLabel: String = itemView.context.getString(R.string.label_active)
        val unknownLabel: String = itemView.context.getString(R.string.label_unknown)
        val locale: Locale =
            itemView.context.applicationContext.let {
                val app = it as App
                ServiceLocator.getLanguageRepository(app).currentLocale
            }

        val placeholderIcon =
            ContextCompat.getDrawable(itemView.context, R.drawable.ic_placeholder)
        val activeIcon = ContextCompat.getDrawable(itemView.context, R.drawable.ic_check)

        init {
            itemView
                .findViewById<ViewGroup>(R.id.item_container)
                .setOnClickListener {
                    val item = items.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                    if (item.info.isSupportChat) {
                        onRedeemClick?.invoke(item)
                    } else {
                        onItemClick?.invoke(item)
                    }
                }

            expandArea.setOnClickListener {
                val item = items.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                onExpandClick?.invoke(item)
            }

            actionButton.setOnClickListener {
                val item = items.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                onMuteClick?.invoke(item)
            }
        }
    }
}
