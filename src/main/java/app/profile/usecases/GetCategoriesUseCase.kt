package app.profile.usecases

import app.category.Questionnaire
import app.di.Result
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.QuestionnaireRepository

class GetCategoriesUseCase(
    private val questionnaireRepository: QuestionnaireRepository,
    val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(): Result<Questionnaire> = questionnaireRepository.getCategories()
}
