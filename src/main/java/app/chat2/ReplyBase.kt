package app.chat2

/**
 * Common shape of reply previews: the author shown plus the replied message's uuid.
 */
sealed class ReplyBase {

    /**
     * Mutable so the displayed author can be replaced after mapping.
     */
    abstract var authorName: String

    abstract val uuid: String?

    val author: String get() = authorName

    // The name the reply preview's click reads the replied message's uuid under.
    val uuid2: String? get() = uuid
}
