package dream.api

import serialization.JsonName

/**
 * prompt is sent as "user_prompt"; date is passed as a plain string.
 */
data class CreateInterpretationRequest(
    val date: String,

    @JsonName("user_prompt")
    val prompt: String,
)
