/*
 * Describes a file attached to a chat message: remote and preview URLs, custom name, extension,
 * MIME type, byte size, duration, local Uri and aspect ratio. Read-only aliases expose some of
 * these values under second names. Equality, hashing and text output cover the nine constructor
 * properties.
 */
package app.chat2

import android.net.Uri

class DataInfo(
    val dataUrl: String?,
    val customName: String?,
    var duration: Int,
    val extension: String?,
    val size: Long,
    val previewUrl: String?,
    val mimeType: String,
    val uri: Uri?,
    val ratio: Double?
) {
    /**
     * name and fileName both return customName, url returns dataUrl, and localUri returns uri.
     * These aliases store nothing and play no part in equality or hashing.
     */
    val name: String? get() = customName
    val fileName: String? get() = customName
    val url: String? get() = dataUrl
    val localUri: Uri? get() = uri

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataInfo) return false

        if (dataUrl != other.dataUrl) return false
        if (customName != other.customName) return false
        if (duration != other.duration) return false
        if (extension != other.extension) return false
        if (size != other.size) return false
        if (previewUrl != other.previewUrl) return false
        if (mimeType != other.mimeType) return false
        if (uri != other.uri) return false
        if (ratio != other.ratio) return false

        return true
    }

    /**
     * Starts from dataUrl's hash, or 0 if it is null, then folds in each property with 31.
     * duration is added as its raw Int and size through Long.hashCode, which for a small size such
     * as 5 is just 5. duration is a var, so changing it changes the hash.
     */
    override fun hashCode(): Int {
        var result = dataUrl?.hashCode() ?: 0
        result = 31 * result + (customName?.hashCode() ?: 0)
        result = 31 * result + duration
        result = 31 * result + (extension?.hashCode() ?: 0)
        result = 31 * result + size.hashCode()
        result = 31 * result + (previewUrl?.hashCode() ?: 0)
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + (ratio?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DataInfo(" +
            "dataUrl=$dataUrl, " +
            "customName=$customName, " +
            "duration=$duration, " +
            "extension=$extension, " +
            "size=$size, " +
            "previewUrl=$previewUrl, " +
            "mimeType=$mimeType, " +
            "uri=$uri, " +
            "ratio=$ratio" +
            ")"
    }
}
