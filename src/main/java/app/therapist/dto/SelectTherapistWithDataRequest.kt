package app.therapist.dto

import app.questionnaire.UpdateQuestionnaireRequest

/**
 * Body of therapists/assign when the questionnaire answers go with the choice.
 */
data class SelectTherapistWithDataRequest(
    val data: UpdateQuestionnaireRequest,
    val favorite: Boolean
)
