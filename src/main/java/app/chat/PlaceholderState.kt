package app.chat

object PlaceholderState : CouponState()
