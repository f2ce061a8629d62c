/*
 * Language name and UUID with a boolean answer, as read from a response.
 */
package app.model

data class LanguageResponse(val name: String, val uuid: String, val answer: Boolean)
