/*
 * Converts an assessment response into the Assessment model, copying the three scores unchanged.
 */
package dream.api

internal fun AssessmentResponse.toAssessment(): Assessment {
    return Assessment(
        mood = mood,
        sleepQuality = sleepQuality,
        clarityOfDream = clarityOfDream,
    )
}
