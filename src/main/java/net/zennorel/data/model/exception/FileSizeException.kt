/*
 * Signals a file-size error and carries no message or cause.
 */
package net.zennorel.data.model.exception

class FileSizeException : Exception()
