/*
 * Uppercases only the first character, so "abc" becomes "Abc"; empty input is returned unchanged.
 */
package app.home

object CapitalizeFirst: (String) -> String {
	override fun invoke(s: String): String {
		return if (s.isNotEmpty()) {
			s[0].uppercaseChar() + s.substring(1)
		} else {
			s
		}
	}
}
