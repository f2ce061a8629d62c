/*
 * Describes a file by address, name, type, size and duration, plus an optional preview address and
 * ratio.
 */
package app.chat2

data class DataInfoResponse(
    val dataUrl: String,
    val customName: String,
    val duration: Int,
    val extension: String?,
    val size: Long,
    val previewUrl: String?,
    val mimeType: String,
    val ratio: Double?
)
