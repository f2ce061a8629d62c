/*
 * Stateless singleton TherapistListItemBase that carries no data.
 */
package app.profile.therapists

object EmptyItem : TherapistListItemBase()
