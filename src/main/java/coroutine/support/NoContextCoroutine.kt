/*
 * Continuation without a context that, on resume, returns the result value or rethrows its
 * exception.
 */
package coroutine.support

import runtime.ContinuationWithoutContext
import app.coroutines.Continuation

class NoContextCoroutine(completion: Continuation<Any?>) : ContinuationWithoutContext(completion) {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return result.getOrThrow()
    }
}
