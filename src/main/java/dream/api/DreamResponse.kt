/*
 * Gson model of one dream, which toDream converts to Dream. The date is parsed with a formatter
 * the caller supplies, the integer state selects an ImageState, and a null interpretation becomes
 * an empty string.
 */
package dream.api

import com.google.gson.annotations.SerializedName

data class DreamResponse(
    val id: Int,

    val date: String,
    val interpretation: String?,

    @SerializedName("user_prompt")
    val prompt: String,

    val assessment: AssessmentResponse?,

    @SerializedName("main_image")
    val image: String?,
    val state: Int,
    @SerializedName("share_image")
    val shareImage: String?,
    val chat: DreamChatResponse?,
    @SerializedName("created_at")
    val createdAt: String,
)
