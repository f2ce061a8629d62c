package core

import java.io.Serializable

/**
 * A discriminated union that encapsulates result of a function or operation that may have failed.
 */
class Outcome<out T> : Serializable {

    /**
     * Represents failed result of a function or operation.
     *
     * @property exception the exception that caused the failure.
     */
    class Failure(internal val exception: Throwable) : Serializable {

        override fun equals(other: Any?): Boolean {
            // Equality follows the wrapped exceptions. A non-Failure compares the exception with
            // null, which is false.
            return exception == (other as? Failure)?.exception
        }

        override fun hashCode(): Int {
            return exception.hashCode()
        }

        override fun toString(): String {
            return "Failure($exception)"
        }
    }

    /**
     * exceptionOrNull takes an untyped value, so a plain successful value or null yields null.
     */
    companion object {

        /**
         * Returns the encapsulated [Throwable] exception if [value] is a [Failure],
         * otherwise `null`.
         */
        @JvmStatic
        fun exceptionOrNull(value: Any?): Throwable? =
            when (value) {
                is Failure -> value.exception
                else -> null
            }
    }
}
