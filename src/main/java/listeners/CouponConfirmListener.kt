package listeners

// Buys the offered service at the given position once the user confirms
typealias CouponConfirmListener = app.chat.ChatItemAction
