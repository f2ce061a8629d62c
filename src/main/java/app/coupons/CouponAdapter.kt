/*
 * Shows coupons in a RecyclerView, with one full-width CouponView per row. setData replaces the
 * backing list and redraws every row. Each holder maps taps and the view's expiry callback to the
 * coupon at its current bound position, then forwards it to the optional callbacks.
 */
package app.coupons

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.coupon.Coupon
import net.zennorel.ui.coupons.CouponView

class CouponAdapter : RecyclerView.Adapter<CouponAdapter.CouponViewHolder>() {
    /**
     * The list is public. Changes made outside setData are not shown until the adapter is
     * notified.
     */
    val coupons = ArrayList<Coupon>()

    var onCouponClick: ((Coupon) -> Unit)? = null

    var onExpired: ((Coupon) -> Unit)? = null

    override fun getItemCount() = coupons.size

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        val coupon = coupons[position]
        holder.couponView.bind(coupon, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder =
        CouponViewHolder(
            CouponView(parent.context).apply {
                layoutParams = ViewGroup
                    .LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            }
        )

    inner class CouponViewHolder(val couponView: CouponView) : RecyclerView.ViewHolder(couponView) {
        init {
            couponView.setOnClickListener {
                // A holder that has been removed or is not yet bound reports NO_POSITION, and its
                // events are dropped instead of indexing the list.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onCouponClick?.invoke(coupons[position])
                }
            }
            couponView.onExpired = {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onExpired?.invoke(coupons[position])
                }
            }
        }
    }

    /**
     * Replaces the rows with the given coupons.
     */
    fun setData(coupons: List<Coupon>) {
        this.coupons.clear()
        this.coupons.addAll(coupons)
        // No diff is computed, so every row is rebound after a replacement.
        notifyDataSetChanged()
    }
}
