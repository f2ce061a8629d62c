/*
 * Random sources built on one required method, nextBits. DefaultRandom forwards all calls to
 * PlatformRandom, which SuppressorHolder supplies, and deserializes back to the shared Default.
 */
package random

import app.suppress.SuppressorHolder
import java.io.Serializable

abstract class AbstractRandom {
    /**
     * Must return a value below 2^bitCount, because nextIntRange uses it directly as the offset
     * from the lower bound.
     */
    abstract fun nextBits(bitCount: Int): Int

    open fun nextInt() : Int = nextBits(32)
    open fun nextInt(bound: Int): Int = nextIntRange(fromInclusive = 0, untilExclusive = bound)
    open fun nextIntRange(fromInclusive: Int, untilExclusive: Int): Int {
        if (untilExclusive <= fromInclusive)
            throw IllegalArgumentException("Random range is empty: [$fromInclusive, $untilExclusive).")
        val n = untilExclusive - fromInclusive
        // A span above Int.MAX_VALUE overflows n to a negative value; n == Int.MIN_VALUE (a span
        // of exactly 2^31) still counts as a power of two.
        return if (n > 0 || n == Int.MIN_VALUE) {
            var bits: Int
            var v: Int
            if ((n and -n) == n) {  // n is a power of 2
                // For example, n = 8 has 28 leading zeros, so nextBits(3) yields 0..7 with no
                // bias.
                v = nextBits(31 - Integer.numberOfLeadingZeros(n))
            } else {
                // Retries when bits lies in the last incomplete run of n values, which shows up as
                // the sum overflowing negative.
                do {
                    bits = nextInt() ushr 1
                    v = bits % n
                } while (bits - v + (n - 1) < 0)
            }
            fromInclusive + v
        } else {
            // With any span over 2^31, each draw lands inside the range with probability above one
            // half.
            var r: Int
            do {
                r = nextInt()
            } while (fromInclusive > r || r >= untilExclusive)
            r
        }
    }

    companion object {
        val Default: DefaultRandom = DefaultRandom()

        /**
         * An instance of platform-specific [AbstractRandom] implementation.
         */
        val PlatformRandom: AbstractRandom = SuppressorHolder.instance.defaultRandom()
    }

    class DefaultRandom : AbstractRandom(), Serializable {
        override fun nextBits(bitCount: Int): Int = PlatformRandom.nextBits(bitCount)
        override fun nextInt(): Int = PlatformRandom.nextInt()
        override fun nextInt(bound: Int): Int = PlatformRandom.nextInt(bound)
        override fun nextIntRange(fromInclusive: Int, untilExclusive: Int): Int =
            PlatformRandom.nextIntRange(fromInclusive, untilExclusive)

        /**
         * Serialization writes the marker object, whose readResolve returns Default.
         */
        private fun writeReplace(): Any = SerializedRandom

        private object SerializedRandom : Serializable {
            private const val serialVersionUID: Long = 0

            private fun readResolve(): Any = Default
        }
    }
}
