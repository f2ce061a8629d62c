/*
 * Reply to image creation, with a numeric state and an optional file; its id is private.
 */
package dream.api

data class CreateImageResponse(
    private val id: Int,
    val state: Int,
    val file: String?,
)
