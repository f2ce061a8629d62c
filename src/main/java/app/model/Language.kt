package app.model

/**
 * isSelected matches the answer field of LanguageResponse.
 */
data class Language(val name: String, val uuid: String, val isSelected: Boolean)
