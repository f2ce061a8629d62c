/*
 * Outgoing chat item built for the user's own MSG_IMAGE messages.
 */
package app.chat2

class OutgoingImageMessage: OutgoingMessage()
