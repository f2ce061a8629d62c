package core

import java.io.Serializable

/**
 * The lazily initialized value without any synchronization.
 * Instances are created by [lazyNone].
 *
 * @see Lazy
 * @see SafeLazy
 */
class PlainLazy<T> : Lazy<T>, Serializable {

    /**
     * Stores the initializer lambda function.
     * After the value was initialized the property is set to `null` to clear memory.
     */
    var initializer: (() -> T)? = null
    /**
     * Stores the lazily initialized value.
     * If the instance of [PlainLazy] was created by [lazyNone] and value is not
     * initialized yet, it is set to [UninitializedValue].
     */
    var storedValue: Any? = null

    /**
     * Serializes the initialized value instead of this instance.
     */
    private fun writeReplace(): Any = LazyValue(value)

    /**
     * A PlainLazy built directly rather than through lazyNone starts as null, which counts as
     * initialized.
     */
    override fun isInitialized(): Boolean = (storedValue !== UninitializedValue)

    /**
     * The lazily initialized value.
     * It is initialized on the first access.
     * If the initialization of a value throws an exception,
     * it will attempt to reinitialize the value at next access.
     *
     * @see Lazy
     */
    override val value: T
        get() {
			// There is no lock, so concurrent first reads may each run the initializer, and the
			// last write wins.
			if (storedValue === UninitializedValue) {
			    // If the initializer throws, storedValue stays UninitializedValue and the next
			    // read retries.
			    storedValue = initializer!!()
				//
				// When the value is initialized
				// the lambda function is set to `null`
				// to be handled by the garbage collector.
				//
				initializer = null
			}
			@Suppress("UNCHECKED_CAST")
			return storedValue as T
		}

    /**
     * Checks isInitialized first, so toString never triggers initialization.
     */
    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
