/*
 * Server reply that carries an unread message count.
 */
package app.chat.model

data class UnreadCountResponse(val count: Int)
