/*
 * Declares the four coroutine dispatchers the app runs work on, with accessor functions that
 * return them; dispatcher() returns the same one as io().
 */
package app.dispatchers

import kotlinx.coroutines.CoroutineDispatcher

interface AppDispatchers {

    val background: CoroutineDispatcher
    val ui: CoroutineDispatcher
    val io: CoroutineDispatcher
    val computation: CoroutineDispatcher

    fun io(): CoroutineDispatcher = io
    fun ui(): CoroutineDispatcher = ui
    fun default(): CoroutineDispatcher = computation
    fun dispatcher(): CoroutineDispatcher = io
    fun backgroundDispatcher(): CoroutineDispatcher = background
}
