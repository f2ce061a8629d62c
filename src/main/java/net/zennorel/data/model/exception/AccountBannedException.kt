/*
 * Signals a banned account and carries a message that may be null.
 */
package net.zennorel.data.model.exception

class AccountBannedException(message: String?) : Exception(message)
