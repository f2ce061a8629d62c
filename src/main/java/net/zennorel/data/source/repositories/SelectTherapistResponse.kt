/*
 * Sends the choice of therapistUuid with its favorite flag through the remote source, authorised
 * by the locally stored token, and returns the raw response body.
 */
package net.zennorel.data.source.repositories

import app.therapist.dto.SelectTherapistRequest
import okhttp3.ResponseBody

class SelectTherapistResponse(
    private val repository: TherapistRepositoryImpl,
    private val favorite: Boolean,
    private val therapistUuid: String
) {
    /**
     * Throws if no token is stored locally.
     */
    suspend operator fun invoke(): ResponseBody {
        val token = repository.localDataSource.getToken()!!
        // Exceptions from the remote call are not caught here and reach the caller.
        return repository.remoteDataSource.selectTherapist(token, SelectTherapistRequest(favorite), therapistUuid)
    }
}
