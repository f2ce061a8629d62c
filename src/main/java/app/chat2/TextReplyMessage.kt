/*
 * Holds a text reply made of an author name, an optional uuid and the reply text, compared, hashed
 * and printed by value.
 */
package app.chat2

class TextReplyMessage(
    override var authorName: String,
    override val uuid: String?,
    val text: String
) : ReplyBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextReplyMessage) return false

        if (authorName != other.authorName) return false
        if (uuid != other.uuid) return false
        if (text != other.text) return false

        return true
    }

    /**
     * For authorName a, a null uuid and text t, the result is 961 * h(a) + h(t). The null uuid
     * adds 0 before the last multiplication by 31.
     */
    override fun hashCode(): Int {
        var result = authorName.hashCode()
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextReplyMessage(" +
                "authorName=$authorName, " +
                "uuid=$uuid, " +
                "text=$text" +
                ")"
    }
}
