package random

abstract class JavaRandom : AbstractRandom() {
    // Takes the upper bitCount bits of a random int; yields 0 when bitCount is 0.
    final override fun nextBits(bitCount: Int): Int =
        (-bitCount shr 31) and (getRandom().nextInt() ushr (32 - bitCount))
    final override fun nextInt(): Int = getRandom().nextInt()
    /**
     * Goes straight to java.util.Random, which throws on a bound of zero or less.
     */
    final override fun nextInt(bound: Int): Int = getRandom().nextInt(bound)
    abstract fun getRandom(): java.util.Random
}
