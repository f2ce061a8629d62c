/*
 * Signals an activation that failed after the maximum retries; carries no message.
 */
package net.zennorel.data.model.exception

class ActivationFailedMaxRetriesException : Exception()
