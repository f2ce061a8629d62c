package app.model

/**
 * isSelected matches the answer field of LanguageResponse.
 */
data class Language(val name: String, val uuid: String, val isSelected: Boolean)

// A copy with the selection flag set, as the language pickers flip it.
fun Language.withSelected(isSelected: Boolean) = copy(isSelected = isSelected)
