/*
 * Wraps one repository call for callers that hold no dispatcher. The work moves to the io
 * dispatcher, and the inferred result comes back in the caller's context.
 */
package app.profile.usecases

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.QuestionnaireRepository

/**
 * Loads the category question of the questionnaire with its answers, on the io dispatcher.
 */
class GetCategoriesUseCase(
    private val questionnaireRepository: QuestionnaireRepository,
    val appDispatchers: AppDispatchers
) {

    suspend operator fun invoke() = withContext(appDispatchers.io()) { questionnaireRepository.getCategories() }
}
