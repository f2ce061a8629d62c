/*
 * Outgoing item for the user's own text-type messages, such as MSG.
 */
package app.chat2

class OutgoingTextMessage: OutgoingMessage()
