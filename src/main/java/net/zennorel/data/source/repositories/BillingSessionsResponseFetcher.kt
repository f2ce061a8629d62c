/*
 * Fetches the sessions from the remote source with the repository's stored token and current
 * locale tag; a null token makes fetch throw.
 */
package net.zennorel.data.source.repositories

class BillingSessionsResponseFetcher(
    private val repository: BillingRepositoryImpl,
    private val promo: Boolean,
    private val code: String
) {

    suspend fun fetch() =
        repository.remoteDataSource.getSessions(
            repository.localDataSource.token!!,
            repository.localeManager.getLocale().toLanguageTag(),
            promo,
            code
        )
}
