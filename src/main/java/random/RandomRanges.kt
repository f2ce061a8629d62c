/*
 * Draws a uniform int from an inclusive IntRange by converting it to half-open nextIntRange
 * bounds.
 */
package random

fun AbstractRandom.DefaultRandom.nextIntInRange(range: IntRange): Int {
    if (range.isEmpty()) throw IllegalArgumentException("Cannot get random in empty range: $range")
    val fromInclusive = range.first
    val until = range.last
    return if (until < Int.MAX_VALUE) {
        nextIntRange(fromInclusive, until + 1)
    } else if (fromInclusive > Int.MIN_VALUE) {
        nextIntRange(fromInclusive - 1, until) + 1
    } else {
        nextInt()
    }
}
