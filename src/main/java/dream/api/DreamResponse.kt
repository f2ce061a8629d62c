package dream.api

import serialization.JsonName

/**
 * interpretation, assessment, image, shareImage and chat may be null; state is an int code
 * resolved by ImageState in toDream.
 */
data class DreamResponse(
    val id: Int,

    val date: String,
    val interpretation: String?,

    @JsonName("user_prompt")
    val prompt: String,

    val assessment: AssessmentResponse?,

    @JsonName("main_image")
    val image: String?,
    val state: Int,
    @JsonName("share_image")
    val shareImage: String?,
    val chat: DreamChatResponse?,
    @JsonName("created_at")
    val createdAt: String,
)
