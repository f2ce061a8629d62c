package net.zennorel.data.source.repositories

import app.di.Result as Resource
import app.questionnaire.UpdateQuestionnaireRequest
import therapist.Review
import therapist.TherapistProfile
import therapist.TherapistShort
import therapist.TherapistsPage

/**
 * Operations return Resource results, except updateTherapistNotes, which returns UnifiedResult.
 */
interface TherapistRepository {


    suspend fun updateTherapists(uuids: List<String>): Resource<Unit>

    suspend fun fetchTherapistSchedule(): Resource<Unit>

    suspend fun fetchTherapistClients(token: String, sessionCount: Int): Resource<List<Review>>
    suspend fun fetchTherapistProfile(token: String): Resource<TherapistProfile>
    suspend fun clearTherapist(): Resource<Unit>

    /**
     * refresh and page select a page of results; page numbering follows the implementation.
     */
    suspend fun fetchTherapistNotes(
        refresh: Boolean,
        page: Int,
    ): Resource<TherapistsPage>

    suspend fun updateTherapistRating(
        therapistUuid: String,
        rating: Float,
        comment: String?,
    ): Resource<Unit>

    /**
     * Paged the same way as fetchTherapistNotes, with refresh and page parameters.
     */
    suspend fun fetchTherapistAvailability(
        refresh: Boolean,
        page: Int,
    ): Resource<TherapistsPage>

    suspend fun updateTherapistNotes(
        therapistsUuid: String,
        appointment: UpdateQuestionnaireRequest
    ): UnifiedResult<Unit>

    suspend fun fetchTherapistList(): Resource<List<TherapistShort>>

    /**
     * Takes paging parameters together with an UpdateQuestionnaireRequest and returns the
     * resulting page.
     */
    suspend fun updateTherapistSchedule(
        refresh: Boolean,
        page: Int,
        uuid: UpdateQuestionnaireRequest,
        
    ): Resource<TherapistsPage>

    suspend fun selectTherapist(therapistsUuid: String): Resource<TherapistProfile>
}
