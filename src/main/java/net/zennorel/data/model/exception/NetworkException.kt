/*
 * Signals a network error and carries a message that may be null.
 */
package net.zennorel.data.model.exception

class NetworkException(message: String?) : Exception(message)
