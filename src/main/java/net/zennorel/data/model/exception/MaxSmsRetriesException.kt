/*
 * Signals that SMS retries ran out; the message may be null.
 */
package net.zennorel.data.model.exception

class MaxSmsRetriesException(message: String?) : Exception(message)
