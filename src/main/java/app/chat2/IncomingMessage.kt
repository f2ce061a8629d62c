/*
 * Sealed base for incoming messages, so every subclass has to sit in this package and module.
 */
package app.chat2

sealed class IncomingMessage: Message2()
