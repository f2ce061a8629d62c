/*
 * Gson model of a returned assessment. toAssessment copies its three scores into Assessment.
 */
package dream.api

import com.google.gson.annotations.SerializedName

data class AssessmentResponse(
    @SerializedName("them_mood")
    val mood: Int,

    @SerializedName("sleep_quality")
    val sleepQuality: Int,

    @SerializedName("clarity_of_dream")
    val clarityOfDream: Int,
)
