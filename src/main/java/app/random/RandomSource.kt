/*
 * Draws random numbers from the calling thread's ThreadLocalRandom.
 */
package app.random

import randomcore.BaseRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class RandomSource : BaseRandom() {
    /**
     * Results run from origin inclusive to bound exclusive; an origin not below bound throws
     * IllegalArgumentException.
     */
    public override fun nextInt2(origin: Int, bound: Int): Int {
        return ThreadLocalRandom.current().nextInt(origin, bound)
    }

    public override fun getThreadRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
