/*
 * Holds a reply to an audio message, made of an author name and an optional uuid, with value
 * equality over both.
 */
package app.chat2

class AudioReplyMessage(
    override var authorName: String,
    override val uuid: String?
) : ReplyBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioReplyMessage) return false

        if (authorName != other.authorName) return false
        if (uuid != other.uuid) return false

        return true
    }

    /**
     * Gives 31 * h(authorName) + h(uuid), with a null uuid counting as 0. Because authorName is
     * mutable, reassigning it changes the hash.
     */
    override fun hashCode(): Int {
        var result = authorName.hashCode()
        result = 31 * result + (uuid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AudioReplyMessage(authorName=$authorName, uuid=$uuid)"
    }

}
