package dream.api

import serialization.JsonName

/**
 * Uses the same JSON keys as AssessmentRequest, so keep them in step.
 */
data class AssessmentResponse(
    @JsonName("them_mood")
    val mood: Int,

    @JsonName("sleep_quality")
    val sleepQuality: Int,

    @JsonName("clarity_of_dream")
    val clarityOfDream: Int,
)
