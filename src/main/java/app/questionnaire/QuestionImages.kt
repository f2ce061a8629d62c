/*
 * Keeps one private, fixed lookup from question identifier strings to integer image ids. The
 * lookup lives in the companion object, so all instances share a single copy.
 */
package app.questionnaire

class QuestionImages {

    companion object {
        private val imageMap = mapOf(
            "00000000-0000-0000-0000-000000001001" to 2131755009,
            "00000000-0000-0000-0000-000000001002" to 2131755009,
            "00000000-0000-0000-0000-000000001003" to 2131755009,
            "00000000-0000-0000-0000-000000001004" to 2131755009,
            "00000000-0000-0000-0000-000000001005" to 2131755009,
            "00000000-0000-0000-0000-000000001006" to 2131755009
        )
    }

}
