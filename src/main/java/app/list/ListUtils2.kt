/*
 * ["a", "b"] becomes "a, b"; an empty list gives an empty string.
 */
package app.list

/**
 * Joins a therapist's list fields (specialties) into one line of text.
 */
object ListUtils2 {
    fun join(items: List<String>): String = items.joinToString(", ")
}
