/*
 * A one-shot wrapper: the first handle call runs its handler, and later calls return at once.
 */
package app.util

/**
 * A value for an observer that must act on it only once, such as a message or a navigation.
 * [content] can still be read at any time.
 */
class Event<out T>(val content: T) {

    private var handled = false

    /**
     * Hands the content to [handler] the first time it is called; later calls do nothing.
     */
    fun handle(handler: (T) -> Unit) {
        if (handled) return
        // The flag is set before the handler runs, so a handler that calls handle again cannot get
        // the content twice.
        handled = true
        handler(content)
    }
}

/**
 * Wraps a value as a one-shot event.
 */
fun <T> T.toEvent(): Event<T> = Event(this)
