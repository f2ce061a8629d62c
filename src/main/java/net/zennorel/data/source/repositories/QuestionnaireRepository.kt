/*
 * Declares loading the questionnaire and submitting one answer, each reporting its outcome through
 * a Resource.
 */
package net.zennorel.data.source.repositories

import app.questionnaire.UpdateQuestionnaireRequest
import app.di.Result as Resource
import app.category.Questionnaire

interface QuestionnaireRepository {

    suspend fun getCategories(): Resource<Questionnaire>

    suspend fun answerQuestion(request: UpdateQuestionnaireRequest): Resource<Unit>
}
