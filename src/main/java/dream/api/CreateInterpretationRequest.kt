/*
 * Request body with a date string and the dream text, which Gson writes as user_prompt.
 */
package dream.api

import com.google.gson.annotations.SerializedName

data class CreateInterpretationRequest(
    val date: String,

    @SerializedName("user_prompt")
    val prompt: String,
)
