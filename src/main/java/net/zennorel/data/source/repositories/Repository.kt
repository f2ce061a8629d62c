package net.zennorel.data.source.repositories

import java.io.IOException
import kotlinx.coroutines.coroutineScope
import net.zennorel.data.model.exception.NetworkException
import app.di.Result as Resource

// Runs the call and wraps its result; I/O errors become a network failure.
suspend fun <T> request(call: suspend () -> T): Resource<T> =
    coroutineScope {
        // Catching Exception also catches CancellationException, so cancellation becomes a failure
        // instead of propagating.
        try {
            Resource.success(call.invoke())
        } catch (exception: Exception) {
            when (exception) {
                is IOException -> Resource.failure(NetworkException("No Internet Connection"))
                else -> Resource.failure(exception)
            }
        }
    }
