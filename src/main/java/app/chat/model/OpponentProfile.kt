/*
 * The chat's other side as the screen uses it; the extra getters read the same fields under other
 * names, so avatarUrl and imageProfileUrl both return image and isActive returns online.
 */
package app.chat.model

data class OpponentProfile(
    val uuid: String,
    val image: String?,
    val name: String,
    val online: Boolean,
    val inSession: Boolean,
    val spammer: Boolean
) {
    val avatarUrl: String? get() = image
    val imageProfileUrl: String? get() = image
    val profileUuid: String get() = uuid
    val title: String get() = name
    // The chats list shows a therapist in a session as busy.
    val isExpired: Boolean get() = inSession
    val isSupportChat: Boolean get() = spammer
    val isActive: Boolean get() = online
    fun isOnline(): Boolean = online
}
