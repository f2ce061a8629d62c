/*
 * Aliases only; each name stands for the app.chat listener type on its right.
 */
package chat

// The feedback sheet's listeners under the names the chat screen's sheet uses
typealias SendRatingListener = app.chat.RatingSubmitListener
typealias RatingChangeListener = app.chat.RatingVisibilityListener
typealias DialogShowListener = app.chat.BottomSheetShowListener
