/*
 * Signals an unsupported file and carries no message or cause.
 */
package net.zennorel.data.model.exception

class UnsupportedFileException : Exception()
