/*
 * Hands the locale to the repository's updateLanguage and returns its Result, running on the
 * caller's dispatcher rather than switching to io.
 */
package language

import app.di.Result
import app.dispatchers.AppDispatchers
import java.util.Locale
import net.zennorel.data.source.repositories.LanguageRepository

/** Sends the app's language to the server. */
class LanguageSender(
    private val languageRepository: LanguageRepository,
    val dispatchers: AppDispatchers
) {

    suspend fun sendLanguage(locale: Locale): Result<Unit> = languageRepository.updateLanguage(locale)
}
