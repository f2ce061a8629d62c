/*
 * Declares the therapist data operations: listing and paging therapists, reading and adding
 * reviews, updating notes from questionnaire data, and counting profile views.
 */
package net.zennorel.data.source.repositories

import app.di.Result as Resource
import app.questionnaire.UpdateQuestionnaireRequest
import therapist.Review
import therapist.TherapistProfile
import therapist.TherapistShort
import therapist.TherapistsPage

/**
 * Operations return Resource results.
 */
interface TherapistRepository {


    /**
     * Takes a list of strings named videoList as the items whose views are counted.
     */
    suspend fun incrementProfileViews(videoList: List<String>): Resource<Unit>

    /**
     * Takes no arguments, so what is sent comes from state kept by the implementation.
     */
    suspend fun sendProfileViews(): Resource<Unit>

    suspend fun getReviews(uuid: String, pageNumber: Int): Resource<List<Review>>
    suspend fun getTherapistProfileByUuid(uuid: String): Resource<TherapistProfile>
    /**
     * Like sendProfileViews, takes no arguments and reports only success or failure.
     */
    suspend fun deleteProfileViews(): Resource<Unit>

    /**
     * all and pageNumber select a page of results; page numbering follows the implementation.
     */
    suspend fun getNewTherapists(
        all: Boolean,
        pageNumber: Int,
    ): Resource<TherapistsPage>

    suspend fun addReview(
        therapistId: String,
        rating: Float,
        reviewText: String?,
    ): Resource<Unit>

    /**
     * Paged the same way as getNewTherapists, with all and pageNumber parameters.
     */
    suspend fun getAvailableTherapists(
        all: Boolean,
        pageNumber: Int,
    ): Resource<TherapistsPage>

    suspend fun updateTherapistNotes(
        therapistId: String,
        data: UpdateQuestionnaireRequest
    ): Resource<Unit>

    suspend fun getTherapistsOfTheDay(): Resource<List<TherapistShort>>

    /**
     * Same paging as getAvailableTherapists, with questionnaire data sent alongside.
     */
    suspend fun getAvailableTherapistsWithData(
        all: Boolean,
        pageNumber: Int,
        data: UpdateQuestionnaireRequest,
        
    ): Resource<TherapistsPage>

    /**
     * Returns Unit, so callers learn only whether the fetch succeeded, not the profile itself.
     */
    suspend fun fetchTherapistById(uuid: String): Resource<Unit>
}
