/*
 * Signals a session-extend error and carries no message or cause.
 */
package net.zennorel.data.model.exception

class SessionExtendException : Exception()
