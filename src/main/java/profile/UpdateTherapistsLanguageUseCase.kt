/*
 * Stores the given language list through the repository's insertSessions on the ui dispatcher.
 */
package profile

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import app.model.Language
import net.zennorel.data.source.repositories.UserProfileRepository

class UpdateTherapistsLanguageUseCase(
    private val userProfileRepository: UserProfileRepository,
    private val schedulerProvider: AppDispatchers
) {

    suspend fun updateTherapistsLanguage(therapists: List<Language>) =
        withContext(schedulerProvider.ui) {
            // The list is copied into a new ArrayList first, so the repository gets its own
            // mutable list.
            userProfileRepository
                .insertSessions(ArrayList(therapists))
        }
}
