package dream.api

/**
 * Domain form of an assessment, built from AssessmentResponse by toAssessment with the values
 * copied unchanged.
 */
data class Assessment(
    val mood: Int,
    val sleepQuality: Int,
    val clarityOfDream: Int,
) {
    /**
     * The three values in the order the result cards show them.
     */
    val firstPercent: Int
        get() = mood
    val secondPercent: Int
        get() = sleepQuality
    val thirdPercent: Int
        get() = clarityOfDream
}
