/*
 * Holds interpretation text with an optional image state and image URL, read through explicit
 * getters.
 */
package dream.api

data class Interpretation(
    private val interpretation: String,
    private val imageState: ImageState?,
    private val imageUrl: String?,
) {
    fun getImageState(): ImageState? {
        return imageState
    }
    fun getImageUrl(): String? {
        return imageUrl
    }
    fun getInterpretation(): String {
        return interpretation
    }
}
