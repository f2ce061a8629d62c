/*
 * Continuation carrying a coroutine context that, on resume, returns the result value or rethrows
 * its exception.
 */
package coroutine.support

import runtime.ContinuationImpl
import app.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class ContextCoroutine(completion: Continuation<Any?>, context: CoroutineContext) : ContinuationImpl(completion, context) {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return result.getOrThrow()
    }
}
