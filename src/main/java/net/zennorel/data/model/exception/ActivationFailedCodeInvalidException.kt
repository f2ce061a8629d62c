/*
 * Signals an activation that failed on an invalid code; carries no message.
 */
package net.zennorel.data.model.exception

class ActivationFailedCodeInvalidException : Exception()
