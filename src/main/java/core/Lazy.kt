package core

/**
 * Represents a value with lazy initialization.
 *
 * To create an instance of [Lazy] use the function [lazy].
 */
interface Lazy<out T> {
    /**
     * Gets the lazily initialized value of the current Lazy instance.
     * Once the value was initialized it must not change during the rest of lifetime of this Lazy instance.
     *
     * @return the value associated with this object
     */
    val value: T

    /**
     * Gets a value indicating whether a value has already been initialized.
     * @return `true` if this instance has completed initialization; otherwise, `false`.
     */
    public fun isInitialized(): Boolean
}
