/*
 * Gives each thread its own java.util.Random, created on that thread's first use, for JavaRandom's
 * methods.
 */
package random

class ThreadLocalJavaRandom : JavaRandom() {
    private val holder = ThreadLocalRandomHolder()
    override fun getRandom(): java.util.Random = holder.get()
    private class ThreadLocalRandomHolder: ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random {
            return java.util.Random()
        }
    }
}
