/*
 * Kinds of session; PAID is the only one.
 */
package app.chat.model

enum class SessionType {
    PAID
}
