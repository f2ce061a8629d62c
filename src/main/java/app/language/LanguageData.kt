/*
 * Holds one language option: its display name, locale and selected state.
 */
package app.language

import java.util.Locale

data class LanguageData(

    val displayName: String,

    val locale: Locale,

    val isSelected: Boolean
)
