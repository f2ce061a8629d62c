package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import app.questionnaire.UpdateQuestionnaireRequest
import javax.inject.Inject
import net.zennorel.data.source.repositories.TherapistRepository
import therapist.TherapistsPage

/**
 * Loads a page of the therapists that fit the questionnaire answers; all asks for every
 * therapist, as for the first category.
 */
class TherapistDependencies @Inject constructor(
  private val therapistRepository: TherapistRepository,
  val schedulerProvider: AppDispatchers
) {
  suspend operator fun invoke(request: UpdateQuestionnaireRequest, all: Boolean, page: Int): Result<TherapistsPage> =
    therapistRepository.getAvailableTherapistsWithData(all, page, request)
}
