package app.swipe

// The swipe-to-reply controller, under the name its split-out pieces use.
typealias ButtonTextState = swipe.MessageSwipeController

// A size in pixels, converted from dp.
typealias Dp = Int
