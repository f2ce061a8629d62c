/*
 * Gives each of the list screen's handler types a second name that points at its existing type. An
 * alias creates no new type, so code declared with either name accepts the same objects. Renaming
 * a target type therefore changes every alias that points at it.
 */
package app.profile.therapists

/*
 * The list screen names its event handlers by the event they take: the booked therapist's uuid, a
 * changed row, the chat to open, the opponent to book, the price dialog, the loading bar, the
 * scroll to the first new row, an error message and the retry button.
 */
typealias MainEventHandler = TherapistRemovedHandler
typealias PendingSelectionHandler = TherapistAdapterItemUpdater
typealias SelectedNameHandler = OpenChatHandler
typealias NavigationHandler = ProfileSpamCheckHandler
typealias ActionEventHandler = ClearSelectedTherapistAction
typealias MessageEventHandler = ProgressVisibilityHandler
typealias ScreenEventHandler = ScrollToPositionHandler
typealias ResultEventHandler = ShowErrorMessageHandler
typealias BackButtonEventHandler = ReloadButtonVisibilityHandler
