/*
 * Names the destinations a push can lead to; PushMessage holds one of them as its type.
 */
package push

/**
 * What tapping a push opens. A notification is posted with its type's ordinal as id.
 */
enum class NotificationType {
    OPEN_ACTIVE_CHAT,
    OPEN_APP,
    DREAM_CHAT_CREATED,
    DREAM
}
