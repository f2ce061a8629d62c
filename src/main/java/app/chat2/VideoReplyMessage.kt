/*
 * Holds a reply to a video made of an author name, an optional uuid and an optional url, and also
 * implements Identifiable. Equality, hashing and text output cover all three fields.
 */
package app.chat2

class VideoReplyMessage(
    override var authorName: String,
    override val uuid: String?,
    val url: String?
) : ReplyBase(), Identifiable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoReplyMessage) return false

        if (authorName != other.authorName) return false
        if (uuid != other.uuid) return false
        if (url != other.url) return false

        return true
    }

    /**
     * A null uuid or url contributes 0. So two replies with the same author and both fields null
     * hash to 961 * h(authorName).
     */
    override fun hashCode(): Int {
        var result = authorName.hashCode()
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoReplyMessage(" +
                "authorName=$authorName, " +
                "uuid=$uuid, " +
                "url=$url" +
                ")"
    }
}
