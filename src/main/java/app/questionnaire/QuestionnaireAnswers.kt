/*
 * Carries the answers and extra data for one question, with the questionnaire, block and question
 * ids that place them. Equality, hashing and text output all read every field. Each field is
 * lateinit with a private setter, so only code inside the class can assign it. Any of the three
 * methods throws if it runs before every field is set.
 */
package app.questionnaire

class QuestionnaireAnswers {
    lateinit var answers: Map<String, String>
        private set
    lateinit var data: Map<String, String>
        private set
    lateinit var questionBlockUuid: String
        private set
    lateinit var questionUuid: String
        private set
    lateinit var questionnaireUuid: String
        private set
    /**
     * Equal only when all three ids match and both maps hold the same entries; the maps compare by
     * content, so entry order does not matter.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuestionnaireAnswers) return false
        val that: QuestionnaireAnswers = other
        if (questionnaireUuid != that.questionnaireUuid) return false
        if (questionBlockUuid != that.questionBlockUuid) return false
        if (questionUuid != that.questionUuid) return false
        if (answers != that.answers) return false
        if (data != that.data) return false
        return true
    }
    /**
     * The fields are mixed in the same order that equals checks them. Multiplying by 31 at each
     * step keeps field position significant.
     */
    override fun hashCode(): Int {
        var result: Int = questionnaireUuid.hashCode()
        result = 31 * result + questionBlockUuid.hashCode()
        result = 31 * result + questionUuid.hashCode()
        result = 31 * result + answers.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }
    override fun toString(): String {
        val sb: StringBuilder = StringBuilder()
        sb.append("CategoryListResponse(questionnaireUuid=")
        sb.append(questionnaireUuid)
        sb.append(", questionBlockUuid=")
        sb.append(questionBlockUuid)
        sb.append(", questionUuid=")
        sb.append(questionUuid)
        sb.append(", answers=")
        sb.append(answers)
        sb.append(", data=")
        sb.append(data)
        sb.append(")")
        return sb.toString()
    }
}
