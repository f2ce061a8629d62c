/*
 * Saves a questionnaire answer, then fetches a therapist for the chosen category. The work starts
 * with async in the injected external scope and is then awaited. Cancelling the caller therefore
 * cancels only the wait, and the work itself can go on running.
 */
package app.profile.usecases

import app.dispatchers.AppDispatchers
import app.di.Result
import app.questionnaire.UpdateQuestionnaireRequest
import app.util.RetrofitUtils
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.QuestionnaireRepository
import net.zennorel.data.source.repositories.TherapistRepository

class SelectCategoryAndChooseTherapistUseCase @Inject constructor(
  private val questionnaireRepository: QuestionnaireRepository,
  private val therapistRepository: TherapistRepository,
  private val externalScope: CoroutineScope,
  private val schedulerProvider: AppDispatchers
) {

  suspend fun selectCategoryAndChooseTherapist(
    request: UpdateQuestionnaireRequest, categoryName: String
  ) = externalScope.async {
    withContext(schedulerProvider.ui) {
      val questionnaireResult = questionnaireRepository.answerQuestion(request)
      // A non-success answer result is returned as it is, and the therapist fetch is skipped.
      if (questionnaireResult !is Result.Success) return@withContext questionnaireResult
      RetrofitUtils.retry(2, 2000L) {
        // The category name is passed as the therapist id.
        therapistRepository.fetchTherapistById(categoryName)
      }
    }
  }.await()
}
