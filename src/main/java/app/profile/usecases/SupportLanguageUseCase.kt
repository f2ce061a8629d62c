package app.profile.usecases

import javax.inject.Inject
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.repositories.LanguageRepository

/**
 * Declares its two dependencies for injection but has no methods.
 */
class SupportLanguageUseCase @Inject constructor(
  private val supportManager: FreshchatManager,
  private val languageRepository: LanguageRepository
) {
}
