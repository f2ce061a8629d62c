/*
 * Request body with a dream id and three scores, which Gson writes under the field names given in
 * the annotations.
 */
package dream.api

import com.google.gson.annotations.SerializedName

data class AssessmentRequest(
    @SerializedName("dream")
    val dreamId: Int,

    @SerializedName("them_mood")
    val mood: Int,

    @SerializedName("sleep_quality")
    val sleep: Int,

    @SerializedName("clarity_of_dream")
    val clarity: Int,
)
