/*
 * Signals that the dream limit was exceeded; carries no message.
 */
package net.zennorel.data.model.exception

class DreamLimitExceededException : Exception()
