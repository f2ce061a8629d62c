package core

import java.io.Serializable

/**
 * Stands in for [SafeLazy] and [PlainLazy] instances when they are serialized.
 * @see PlainLazy
 * @see SafeLazy
 */
@PublishedApi
internal class LazyValue<out T> constructor(override val value: T) : Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true
    /**
     * A null value prints as "null" instead of throwing.
     */
    override fun toString(): String = value.toString()
}
