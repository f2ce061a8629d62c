/*
 * Fetches the assigned therapist remotely using the locally stored token; a missing token throws
 * NullPointerException.
 */
package net.zennorel.data.source.repositories

class AssignedTherapistLambda(
    private val repository: CalendarRepositoryImpl
) {
    suspend operator fun invoke(): Any {
        val token = repository.localDataSource.getToken()!!
        return repository.remoteDataSource.getAssignedTherapist(token)
    }
}
