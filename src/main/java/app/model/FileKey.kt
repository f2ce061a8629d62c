/*
 * Wraps a single file key string as a one-field data class.
 */
package app.model

data class FileKey(val fileKey: String)
