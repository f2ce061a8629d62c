/*
 * A Message2 subclass outside the sealed incoming set, with no members of its own.
 */
package app.chat2

class OutgoingMessage2: Message2()
