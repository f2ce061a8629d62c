/*
 * Calls the remote API with the stored token, and running each call inside request turns I/O
 * errors into network failures.
 */
package net.zennorel.data.source.repositories

import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi
import app.questionnaire.QuestionImages
import app.questionnaire.UpdateQuestionnaireRequest
import app.di.Result as Resource
import app.category.Questionnaire
import app.category.QuestionnaireCategory

class QuestionnaireRepositoryImpl(
    private val remoteDataSource: RemoteApi,
    private val localDataSource: LocalDataSource
) : QuestionnaireRepository {

    private val questionMapper = QuestionImages()

    override suspend fun getCategories(): Resource<Questionnaire> =
        request { remoteDataSource.getCategories(localDataSource.token!!) }.mapSuccess {
            // Each answers entry becomes one category, whose third field takes the data value
            // under the same key, or an empty string when data lacks that key.
            Questionnaire(
                it.questionnaireUuid,
                it.questionBlockUuid,
                it.questionUuid,
                it.answers.map { entry ->
                    QuestionnaireCategory(
                        entry.key,
                        entry.value,
                        it.data[entry.key] ?: ""
                    )
                }
            )
        }

    /**
     * Only success or failure survives.
     */
    override suspend fun answerQuestion(request: UpdateQuestionnaireRequest): Resource<Unit> =
        request { remoteDataSource.updateQuestionnaire(localDataSource.token!!, request) }.mapSuccess { }

    companion object {

        private const val ANY_ANSWER = "*"
        private const val SKIP = "SKIP"
    }
}
