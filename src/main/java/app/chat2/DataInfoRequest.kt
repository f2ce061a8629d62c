/*
 * Describes a file by name, duration, extension and size; only customName can change after
 * construction.
 */
package app.chat2

data class DataInfoRequest(
    var customName: String? = null,
    val duration: Int,
    val extension: String?,
    val size: Long
)
