/*
 * Wraps a call's outcome so callers branch on Success or Failure instead of catching. doOnSuccess
 * and onFailure run a side effect and return the same instance, and mapSuccess wraps a transformed
 * value. A Failure passes through every helper unchanged.
 */
package app.di

/**
 * The outcome of a call: its data on success, or the exception it failed with.
 */
sealed class Result<out T> {

    /**
     * value is another name for data.
     */
    data class Success<out T>(val data: T) : Result<T>() {
        val value: T get() = data
    }

    /**
     * Failure is a Result<Nothing>, so through covariance one instance fits any Result<T>.
     */
    data class Failure(val exception: Exception) : Result<Nothing>() {
        val error: Exception get() = exception
    }

    /**
     * The data of a success, null on failure.
     */
    val valueOrNull: T? get() = (this as? Success)?.data

    /**
     * Hands the data of a success to [block], which gives the result to return; a failure is
     * returned as it is.
     */
    inline fun <R> onSuccess(block: (T) -> Result<R>): Result<R> = when (this) {
        is Success -> block(data)
        is Failure -> this
    }

    inline fun doOnSuccess(block: (T) -> Unit): Result<T> {
        if (this is Success) block(data)
        return this
    }

    inline fun onFailure(block: (Exception) -> Unit): Result<T> {
        if (this is Failure) block(exception)
        return this
    }

    inline fun <R> mapSuccess(transform: (T) -> R): Result<R> = when (this) {
        is Success -> Success(transform(data))
        is Failure -> this
    }

    companion object {
        fun <T> success(data: T): Result<T> = Success(data)
        /**
         * failure and error build the same Failure.
         */
        fun failure(exception: Exception): Result<Nothing> = Failure(exception)
        fun error(exception: Exception): Result<Nothing> = Failure(exception)
    }
}
