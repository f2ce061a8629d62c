/*
 * Asks support chat for its unread count. Unlike the io-bound use cases beside it, this one runs
 * on the ui dispatcher.
 */
package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.repositories.LanguageRepository

class GetSupportUnreadCountUseCase(
    private val freshchatManager: FreshchatManager,
    private val languageRepository: LanguageRepository,
    private val appDispatchers: AppDispatchers
) {

    /**
     * Unread support messages in the conversations of the app's language.
     */
    suspend operator fun invoke(): Result<Int> = withContext(appDispatchers.ui) {
        // currentLocale is read on every call, so after a language change the next count uses the
        // new locale.
        freshchatManager.getUnreadCount(languageRepository.currentLocale)
    }
}
