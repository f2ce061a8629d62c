/*
 * Checks that request maps a thrown IOException to a Failure holding a NetworkException, and that
 * onSuccess passes that failure through without running its block.
 */
package net.zennorel.data.source.repositories

import app.di.Result
import java.io.IOException
import kotlinx.coroutines.runBlocking
import net.zennorel.data.model.exception.NetworkException
import org.junit.Assert.assertTrue
import org.junit.Test

class RequestTest {

    @Test
    fun ioErrorIsNetworkFailureAndSkipsOnSuccess() = runBlocking {
        val result: Result<Int> = request<Int> { throw IOException() }.onSuccess { Result.Success(it + 1) }
        assertTrue((result as Result.Failure).exception is NetworkException)
    }
}
