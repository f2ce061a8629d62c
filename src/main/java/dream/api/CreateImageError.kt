/*
 * Error payload for image creation, with an optional notice and ErrorCode.
 */
package dream.api

data class CreateImageError(
    val notice: String?,
    val code: ErrorCode?,
)
