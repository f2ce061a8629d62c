/*
 * Immutable therapist summary; the isOnline and isInSession getters only return the online and
 * inSession constructor values.
 */
package therapist

data class TherapistShort(
    val firstName: String,
    val imageUrl: String?,
    val lastName: String,
    val uuid: String,
    val rating: Float,
    val reviewCount: Int,
    val online: Boolean,
    val inSession: Boolean,
) {
    val isInSession get() = inSession
    val isOnline get() = online
}
