/*
 * Domain model of one dream, built from DreamResponse by toDream. The mapping always leaves expert
 * null and expertProfile at its default, so both stay empty until other code sets them; expert is
 * the only mutable field.
 */
package dream.api

import java.time.LocalDate
import therapist.Expert
import therapist.TherapistProfile

data class Dream(
    val id: Int,

    val date: LocalDate,
    val interpretation: Interpretation,
    val dream: String,
    val assessment: Assessment?,
    val shareImage: String?,
    val chat: DreamChat?,
    var expert: Expert?,
    val expertProfile: TherapistProfile? = null,
)
