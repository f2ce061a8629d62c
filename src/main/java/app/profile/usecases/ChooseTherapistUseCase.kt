package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import app.questionnaire.UpdateQuestionnaireRequest
import net.zennorel.data.source.repositories.TherapistRepository

/**
 * Assigns the given therapist, sending the questionnaire answers along.
 */
class ChooseTherapistUseCase(
    private val therapistRepository: TherapistRepository,
    val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(therapistUuid: String, request: UpdateQuestionnaireRequest): Result<Unit> =
        therapistRepository.updateTherapistNotes(therapistUuid, request)
}
