package language

import app.di.Result
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.LanguageRepository
import java.util.Locale

/**
 * Sends the app language to the server; the worker picks the dispatcher it runs on.
 */
class LanguageSender(private val repository: LanguageRepository, val dispatchers: AppDispatchers) {

    suspend fun sendLanguage(locale: Locale): Result<Unit> = repository.updateLanguage(locale)
}
