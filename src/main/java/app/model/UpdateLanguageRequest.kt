/*
 * List of language UUIDs to send, with no check on emptiness or duplicates.
 */
package app.model

data class UpdateLanguageRequest(val langUuids: List<String>)
