/*
 * Holds one question's answer options as a list of categories, keyed by the questionnaire,
 * question block and question identifiers, and exposes the same list again as categories.
 */
package app.category

data class Questionnaire(
    val questionnaireUuid: String,
    val questionBlockUuid: String,
    val questionUuid: String,
    val answers: List<QuestionnaireCategory>
) {
    override fun toString(): String {
        return "CategoryList(questionnaireUuid=" + this.questionnaireUuid + ", questionBlockUuid=" + this.questionBlockUuid + ", questionUuid=" + this.questionUuid + ", answers=" + this.answers + ")"
    }

    // The therapist list finds the category to open among these.
    val categories: List<QuestionnaireCategory> get() = answers
}
