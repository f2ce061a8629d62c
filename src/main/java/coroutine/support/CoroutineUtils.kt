/*
 * Helpers that create and start coroutines from suspend lambdas that take a receiver. Each one
 * picks a context-carrying or context-free wrapper by checking whether the completion's context is
 * exactly EmptyCoroutineContext.
 */
package coroutine.support

import runtime.BaseContinuationImpl
import runtime.ContinuationImpl
import app.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

object CoroutineUtils {

    /**
     * Falls back to the continuation itself when it is not a ContinuationImpl or when
     * intercepted() returns null.
     */
    fun <T> intercepted(continuation: Continuation<T>): Continuation<T> {
        if (continuation is ContinuationImpl) {
            return continuation.intercepted() as Continuation<T>? ?: continuation
        }
        return continuation
    }

    fun createCoroutine(receiver: Any?, completion: Continuation<Any?>, block: suspend Any?.() -> Any?): Continuation<Any?> =
        if (block is BaseContinuationImpl)
            block.create(receiver, completion)
        else {
            val context = completion.context
            if (context === EmptyCoroutineContext)
                NoContextLambda(receiver, completion, block)
            else
                ContextLambda(completion, context, block, receiver)
        }

    fun startCoroutine(
        receiver: Any?,
        completion: Continuation<Any?>,
        block: suspend Any?.() -> Any?
    ): Any? {
        val context = completion.context
        val value = if (context === EmptyCoroutineContext) NoContextCoroutine(completion) else ContextCoroutine(completion, context)
        // Runs the block at once with the wrapper as its continuation, returning either the final
        // value or the suspension marker.
        return (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, value)
    }
}
