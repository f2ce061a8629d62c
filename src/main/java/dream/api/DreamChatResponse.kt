/*
 * Response form of a dream chat; toDream flattens its nested expert to the expert's name.
 */
package dream.api

data class DreamChatResponse(
    val uuid: String,
    val expert: DreamExpertResponse,
)
