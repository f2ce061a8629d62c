/*
 * Outgoing chat item built for the user's own MSG_FILE messages.
 */
package app.chat2

class OutgoingFileMessage: OutgoingMessage()
