package dream.api

/**
 * Domain form of an assessment, built from AssessmentResponse by toAssessment with the values
 * copied unchanged.
 */
data class Assessment(
    val mood: Int,
    val sleepQuality: Int,
    val clarityOfDream: Int,
)
