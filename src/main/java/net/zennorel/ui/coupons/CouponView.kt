/*
 * Shows a coupon as a rounded card with a themed image, title, background tint and a countdown to
 * its expiry. The user can dismiss it with the close button or a swipe. bind chooses the dark or
 * light theme from the night mode, then starts an ExpiryTimer. That timer rewrites the countdown
 * text once a minute and calls onExpired when it ends. close hides the card and calls onClosed
 * only while closable is true. The timer is cancelled when the view leaves the window.
 */
package net.zennorel.ui.coupons

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import app.coupon.Coupon
import extensions.dpToPx
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import imaging.ImageTransformation
import net.zennorel.R
import util.SwipeTouchListener
import app.util.DurationFormatter.formatDuration
import java.time.ZoneId
import java.util.Date

class CouponView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialCardView(context, attrs, defStyleAttr) {
	companion object {
		private const val DEFAULT_VALUE = 0
	}

	var onClosed: (() -> Unit)? = null
	var onExpired: (() -> Unit)? = null

	private val timerFormat: String
	private val image: ImageView
	private val background: Drawable
	private val closeButton: View
	private val timerView: TextView
	private val titleView: TextView
	private var closable = true
	private var timer: ExpiryTimer? = null

	init {
		inflate(context, R.layout.card_coupon, this)
		radius = dpToPx(12).toFloat()
		cardElevation = 0f
		setCardBackgroundColor(DEFAULT_VALUE)
		timerFormat = context.getString(R.string.coupon_timer)
		image = findViewById(R.id.image)
		titleView = findViewById(R.id.title)
		timerView = findViewById(R.id.timer)
		// This is the container's drawable, not the card's own background, so the theme tint that
		// bind applies lands on the inner container.
		background = findViewById<ViewGroup>(R.id.couponContainer).background
		closeButton = findViewById<View>(R.id.buttonClose).apply {
			setOnClickListener {
				close()
			}
		}
		setOnTouchListener(SwipeListener(context, this))
	}

	private class SwipeListener(
		context: Context,
		private val view: CouponView,
	) : SwipeTouchListener(context) {
		override fun onSwipe() = view.close()
	}

	private class ExpiryTimer(
		startTime: Long, private val view: CouponView
	) : CountDownTimer(startTime, 1000 * 60) {
		override fun onFinish() {
			// The timer is cancelled through view.timer, which setTimer has already set to the
			// timer that is running.
			view.timer!!.cancel()
			view.onExpired?.invoke()
		}

		override fun onTick(millisUntilFinished: Long) {
			view.timerView.text =
				view.timerFormat.format(formatDuration(
					view.context, millisUntilFinished))
		}
	}

	private fun setTimer(ms: Long) {
		// The old timer is cancelled before a rebind so that no earlier countdown keeps writing
		// this view's text or calling onExpired.
		timer?.cancel()
		timer = ExpiryTimer(ms, this).apply { start() }
	}

	fun close() {
		if (closable) {
			visibility = GONE
			onClosed?.invoke()
		}
	}

	fun bind(coupon: Coupon, closable: Boolean) {
		val isDarkTheme =
			context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
		// The dark variant is used only in night mode and only when the coupon provides one.
		// Otherwise the light variant is the fallback.
		val theme = if (isDarkTheme && coupon.data.discount.dark != null) {
			coupon.data.discount.dark!!
		} else {
			coupon.data.discount.light
		}
		Glide.with(context).load(theme.discountImageSmall).apply(RequestOptions().transform(
			MultiTransformation(CenterCrop(), ImageTransformation(context))
		)).into(image)
		titleView.text = coupon.title
		titleView.setTextColor(theme.descriptionTextColor)
		timerView.setTextColor(theme.expirationTextColor)
		val expiryTimeMillis =
			coupon.expirationDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
		val currentTimeMillis = Date().time
		// For example, a coupon that expires at 10:30 local time, bound at 10:00, gives 1 800 000
		// ms, which is about 30 one-minute ticks.
		val expirationIn = expiryTimeMillis - currentTimeMillis
		setTimer(expirationIn)
		background.colorFilter = PorterDuffColorFilter(
			theme.backgroundColor,
			PorterDuff.Mode.SRC_ATOP
		)
		// The stored flag also controls swipe dismissal, because close() checks it, not just the
		// button's visibility.
		this.closable = closable
		closeButton.visibility = if (closable) View.VISIBLE else View.GONE
	}

	/**
	 * Cancelling here keeps the countdown from updating a detached view or calling onExpired after
	 * the view is gone.
	 */
	override fun onDetachedFromWindow() {
		timer?.cancel()
		super.onDetachedFromWindow()
	}
}
