/*
 * Sends the given language list to the remote profile service in an UpdateLanguageRequest. Unlike
 * the other lambdas, it uses a token supplied by the caller.
 */
package net.zennorel.data.source.repositories

import app.model.UpdateLanguageRequest

class UpdateLanguagesRequestLambda(
    private val repository: UserProfileRepositoryImpl,
    private val token: String,
    private val languages: List<String>
) {
    suspend operator fun invoke() =
        repository.remoteDataSource.updateLanguages(
            token,
            UpdateLanguageRequest(languages)
        )
}
