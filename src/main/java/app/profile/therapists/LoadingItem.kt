/*
 * Stateless singleton TherapistListItemBase with no fields of its own.
 */
package app.profile.therapists

object LoadingItem : TherapistListItemBase()
