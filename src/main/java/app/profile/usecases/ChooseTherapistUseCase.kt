/*
 * Runs the repository's updateTherapistNotes with the therapist uuid and the questionnaire request
 * on the io dispatcher. The caller's coroutine suspends until that call ends.
 */
package app.profile.usecases

import app.dispatchers.AppDispatchers
import app.questionnaire.UpdateQuestionnaireRequest
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository

/**
 * Picks this therapist, sending the questionnaire answers with the choice; the chat then arrives
 * over the socket.
 */
class ChooseTherapistUseCase(
    private val therapistRepository: TherapistRepository,
    val appDispatchers: AppDispatchers
) {

    /**
     * The return type is inferred from the repository call, so it changes whenever that call's
     * return type does.
     */
    suspend operator fun invoke(therapistUuid: String, request: UpdateQuestionnaireRequest) =
        withContext(appDispatchers.io()) { therapistRepository.updateTherapistNotes(therapistUuid, request) }
}
