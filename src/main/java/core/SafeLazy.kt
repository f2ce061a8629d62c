package core

import java.io.Serializable

/**
 * The lazily initialized value that is safe for concurrent access from multiple threads.
 * Initialization is synchronized on [lock], so the value is initialized only once.
 *
 * @see Lazy
 * @see PlainLazy
 */
internal class SafeLazy<T>(
    initializer: () -> T,
    lock: Any? = null
) : Lazy<T>, Serializable {

    /**
     * Stores the initializer lambda function.
     * After the value was initialized the property is set to `null` to clear memory.
     * @see UninitializedValue
     */
    private var initializer: (() -> T)? = initializer
    /**
     * Stores the lazily initialized value.
     * While the value is not initialized yet, it is set to [UninitializedValue].
     */
    @Volatile
    private var storedValue: Any? = UninitializedValue
    /**
     * The lock for synchronizing of the process of initialization.
     * Defaults to this instance.
     */
    private val lock: Any = lock ?: this

    /**
     * Serializes the initialized value instead of this instance.
     */
    private fun writeReplace(): Any = LazyValue(value)

    /**
     * Reads the volatile field without locking, so it may report false while another thread is
     * still initializing.
     */
    override fun isInitialized(): Boolean = (storedValue !== UninitializedValue)

    /**
     * The lazily initialized value.
     * If the initialization of a value throws an exception,
     * it will attempt to reinitialize the value at next access.
     *
     * @see Lazy
     */
    override val value: T
        get() {
            //
            // Double-checked locking: read without the lock first,
            // then check again while holding it.
            //
            val _v1 = storedValue
            // Fast path: once set, the volatile read sees the fully published value and no lock is
            // taken.
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }
			// Check again under the lock, because another thread may have initialized between the
			// first read and acquiring it.
			return synchronized(lock) {
                val _v2 = storedValue
                if (_v2 !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST")
					_v2 as T
                } else {
					// If this throws, the lock is released with storedValue unchanged, so a later
					// access retries.
					val typedValue = initializer!!()
					// The volatile write publishes the value; readers on the fast path never touch
					// initializer, so clearing it afterwards is enough.
					storedValue = typedValue
					//
					// When the value is initialized
					// the lambda function is set to `null`
					// to be handled by the garbage collector.
					//
					initializer = null
                    typedValue
                }
			}
        }

    /**
     * Checks isInitialized first, so toString never forces initialization.
     */
    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
