/*
 * Switches to the io dispatcher before calling the repository's updateLanguage, so it can be
 * called from the main thread; the repository's Result is returned unchanged.
 */
package locale

import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.LanguageRepository
import java.util.Locale

/**
 * Sends the chosen language to the server.
 */
class UpdateLanguageUseCase(
    private val languageRepository: LanguageRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(locale: Locale): Result<Unit> =
        withContext(appDispatchers.io()) { languageRepository.updateLanguage(locale) }
}
