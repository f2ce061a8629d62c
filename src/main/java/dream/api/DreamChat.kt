/*
 * Chat link of a dream: its uuid, with the expert reduced by toDream to a name string.
 */
package dream.api

data class DreamChat(
    val uuid: String,
    val expert: String,
)
