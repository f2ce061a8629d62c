/*
 * Signals the no-time case and carries no message or cause.
 */
package net.zennorel.data.model.exception

class NoTimeException : Exception()
