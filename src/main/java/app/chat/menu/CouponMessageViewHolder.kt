/*
 * Binds a coupon message: the base class fills the time and reply views, then CouponView shows the
 * coupon.
 */
package app.chat.menu

import android.view.View
import net.zennorel.R
import app.chat2.CouponMessage
import net.zennorel.ui.chat.MessagesAdapter.MessagesCallback
import net.zennorel.ui.coupons.CouponView

class CouponMessageViewHolder(
  itemView: View,
  messagesCallback: MessagesCallback
) : ChatMessageViewHolder4<Any>(
  itemView,
  messagesCallback
){
  val couponView = itemView.findViewById<CouponView>(R.id.coupon_view)
  override fun bind(item: Any) {
    item as CouponMessage
    super.bind(item)

    val coupon = item.coupon
    couponView.bind(coupon, false)
  }

  init {
    // The superclass init has already registered a context menu listener, and clearing it here
    // removes that menu for coupon rows.
    itemView.setOnCreateContextMenuListener(null)
  }
}
