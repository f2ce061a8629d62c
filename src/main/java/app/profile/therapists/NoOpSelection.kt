/*
 * Singleton list item with no members of its own, extending TherapistListItemBase.
 */
package app.profile.therapists

object NoOpSelection : TherapistListItemBase()
