/*
 * Request body that asks for an image for the dream with the given integer id.
 */
package dream.api

data class CreateImageRequest(
    val dream: Int,
)
