/*
 * Holds a presentation's data and preview links with its duration, all private.
 */
package therapist

data class PresentationData(
    private val dataUrl: String,
    private val duration: Int,
    private val previewUrl: String
)
