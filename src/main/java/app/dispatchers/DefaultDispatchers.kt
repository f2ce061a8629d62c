/*
 * Binds the dispatchers to the standard kotlinx ones; background and io both use Dispatchers.IO,
 * and ui runs on the Android main thread.
 */
package app.dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DefaultDispatchers : AppDispatchers {

    override val computation: CoroutineDispatcher = Dispatchers.Default
    override val io: CoroutineDispatcher = Dispatchers.IO

    override val background: CoroutineDispatcher = Dispatchers.IO

    override val ui: CoroutineDispatcher = Dispatchers.Main
}
