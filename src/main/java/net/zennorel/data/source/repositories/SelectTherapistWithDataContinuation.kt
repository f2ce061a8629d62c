/*
 * Sends questionnaire answers together with the therapist choice and favorite flag, using the
 * stored token, and returns the outcome as a Resource.
 */
package net.zennorel.data.source.repositories

import app.questionnaire.UpdateQuestionnaireRequest
import app.therapist.dto.SelectTherapistWithDataRequest
import app.di.Result as Resource

class SelectTherapistWithDataContinuation(
    private val repository: TherapistRepositoryImpl,
    private val data: UpdateQuestionnaireRequest,
    private val favorite: Boolean,
    private val therapistUuid: String
) {
    /**
     * The empty mapSuccess block turns a success, whatever the server returned, into Unit.
     */
    suspend operator fun invoke(): Resource<Unit> = request {
        val token = repository.localDataSource.getToken()!!
        repository.remoteDataSource.selectTherapistWithData(token, SelectTherapistWithDataRequest(data, favorite), therapistUuid)
    }.mapSuccess { }
}
