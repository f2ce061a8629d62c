/*
 * A type that exposes a uuid, which may be null.
 */
package app.chat2

interface Identifiable {
    val uuid: String?
}
