/*
 * Three presence states: online, offline and busy.
 */
package app.chat.model

enum class OnlineStatus {
    ONLINE,
    OFFLINE,
    BUSY
}
