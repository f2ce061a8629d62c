/*
 * Holds the answers given for one question in one block, with value semantics. Two instances are
 * equal only when the answer list and both identifiers match. The hash mixes the same three
 * fields, so equal objects always hash alike. Being Serializable, it can travel wherever Java
 * serialization is used.
 */
package app.questionnaire

import java.io.Serializable

class QuestionBlockRequest(
    private val questionBlockUuid: String,
    private val answers: List<String>,
    private val questionUuid: String
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuestionBlockRequest) return false
        val that: QuestionBlockRequest = other
        if (answers != that.answers) return false
        if (questionBlockUuid != that.questionBlockUuid) return false
        if (questionUuid != that.questionUuid) return false
        return true
    }
    override fun hashCode(): Int {
        // The fields are mixed in a fixed order: answers, then block id, then question id. Each
        // step multiplies the running result by 31, so the same values in other fields give
        // different hashes.
        var result: Int = answers.hashCode()
        result = 31 * result + questionBlockUuid.hashCode()
        result = 31 * result + questionUuid.hashCode()
        return result
    }
    override fun toString(): String {
        val sb: StringBuilder = StringBuilder()
        sb.append("QuestionBlockRequest(answers=")
        sb.append(answers)
        sb.append(", questionBlockUuid=")
        sb.append(questionBlockUuid)
        sb.append(", questionUuid=")
        sb.append(questionUuid)
        sb.append(")")
        return sb.toString()
    }
}
