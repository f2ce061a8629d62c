/*
 * Adds no members; the type alone sets this incoming message apart from the others.
 */
package app.chat2

class IncomingImageMessage: IncomingMessage()
