/*
 * Opens the support chat for the locale the language repository currently reports, directly on the
 * caller's thread with no dispatcher switch.
 */
package app.profile.usecases

import javax.inject.Inject
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.repositories.LanguageRepository

class SupportLanguageUseCase @Inject constructor(
  private val supportManager: FreshchatManager,
  private val languageRepository: LanguageRepository
) {

  /**
   * Opens the support conversations of the app's language.
   */
  operator fun invoke() = supportManager.showConversations(languageRepository.currentLocale)
}
