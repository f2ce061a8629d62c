package dream.api

import serialization.JsonName

/**
 * Body sent for a dream's assessment; the JSON keys differ from the property names.
 */
data class AssessmentRequest(
    @JsonName("dream")
    val dreamId: Int,

    @JsonName("them_mood")
    val mood: Int,

    @JsonName("sleep_quality")
    val sleep: Int,

    @JsonName("clarity_of_dream")
    val clarity: Int,
)
