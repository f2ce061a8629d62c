/*
 * Outgoing item for the user's own MSG_VIDEO and MSG_THERAPY_HELLO_VIDEO messages.
 */
package app.chat2

class OutgoingVideoMessage: OutgoingMessage()
