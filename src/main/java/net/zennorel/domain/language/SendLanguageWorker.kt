/*
 * WorkManager job that reports the repository's current locale through a LanguageSender and turns
 * the outcome into the worker result. Dependencies are taken from the service locator during
 * construction, so the application context must be App. A Resource Success becomes success and a
 * Failure becomes failure, which WorkManager does not retry.
 */
package net.zennorel.domain.language

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.di.Result as Resource
import app.di.ServiceLocator
import app.dispatchers.DefaultDispatchers
import kotlinx.coroutines.withContext
import language.LanguageSender
import net.zennorel.App
import net.zennorel.data.source.repositories.LanguageRepository

class SendLanguageWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    val repository: LanguageRepository

    val languageSender: LanguageSender

    init {
        // If the application is not App, this cast throws and the worker cannot be created.
        val app = appContext.applicationContext as App
        repository = ServiceLocator.getLanguageRepository(app)
        languageSender = LanguageSender(repository, DefaultDispatchers)
    }

    override suspend fun doWork(): Result {
        val locale = repository.currentLocale
        // Only the send call moves to the sender's ui dispatcher; the locale was read beforehand
        // on the worker's own context.
        return when (withContext(languageSender.dispatchers.ui) {
            languageSender.sendLanguage(
                locale
            )
        }) {
            is Resource.Success -> Result.success()
            is Resource.Failure -> Result.failure()
        }
    }
}
