/*
 * Request carrying only the URL of the avatar to delete.
 */
package app.model

data class DeleteAvatarRequest(val url: String)
