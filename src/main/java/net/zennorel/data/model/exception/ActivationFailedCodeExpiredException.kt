/*
 * Signals an activation that failed on an expired code; carries no message.
 */
package net.zennorel.data.model.exception

class ActivationFailedCodeExpiredException : Exception()
