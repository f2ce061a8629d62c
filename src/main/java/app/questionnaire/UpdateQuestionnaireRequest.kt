/*
 * Pairs a questionnaire id with the list of QuestionBlockRequest entries to send. Equality and
 * hashing use both fields. The list compares element by element, so it relies on
 * QuestionBlockRequest's own equals and hashCode.
 */
package app.questionnaire

import java.io.Serializable

class UpdateQuestionnaireRequest(
    private val questionnaireUuid: String,
    private val questionBlocks: List<QuestionBlockRequest>
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateQuestionnaireRequest) return false
        val that: UpdateQuestionnaireRequest = other
        if (questionBlocks != that.questionBlocks) return false
        if (questionnaireUuid != that.questionnaireUuid) return false
        return true
    }
    override fun hashCode(): Int {
        // The list hash changes with element order, so the same blocks in a different order give a
        // different hash.
        var result: Int = questionBlocks.hashCode()
        result = 31 * result + questionnaireUuid.hashCode()
        return result
    }
    override fun toString(): String {
        return "UpdateQuestionnaireRequest(questionBlocks=" + questionBlocks + ", questionnaireUuid=" + questionnaireUuid + ")"
    }
}
