/*
 * The two chat limit types; updateSessionState gives GLOBAL chats limited input.
 */
package app.chat.model

enum class ChatLimitStatus {
    GLOBAL,
    UNLIMITED
}
