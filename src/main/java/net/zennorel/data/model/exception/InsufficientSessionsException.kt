/*
 * Signals insufficient sessions and carries no message or cause.
 */
package net.zennorel.data.model.exception

class InsufficientSessionsException : Exception()
