package core

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer].
 * The returned instance synchronizes on itself, so only one thread can initialize the lazy value.
 * If the initialization of a value throws an exception, it will attempt to reinitialize the value at next access.
 *
 * @see Lazy
 * @see SafeLazy
 * @see PlainLazy
 */
fun <T> lazy(initializer: () -> T): Lazy<T> = SafeLazy(initializer)

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer].
 * No synchronization is made for the returned instance, so the value of [Lazy]
 * can be initialized simultaneously from multiple threads.
 * If the initialization of a value throws an exception, it will attempt to reinitialize the value at next access.
 *
 * The returned instance is still [java.io.Serializable].
 *
 * @see lazy
 * @see Lazy
 * @see SafeLazy
 * @see PlainLazy
 */
fun <T> lazyNone(initializer: () -> T): Lazy<T> =
    PlainLazy<T>().apply {
        // storedValue must become UninitializedValue, because the default null would count as an
        // initialized null and the initializer would never run.
        this.initializer = initializer
        storedValue = UninitializedValue
    }
