/*
 * Kinds of message author; REGULAR is the only one.
 */
package app.chat2

enum class AuthorType {
    REGULAR
}
