package app.suppress

import java.lang.reflect.Method

/**
 * Lets callers attach a suppressed exception without a compile-time reference to
 * Throwable.addSuppressed, so it runs where that method is absent.
 */
open class ThrowableSuppressor {
    object AddSuppressedLookup {
        // Null when Throwable has no public addSuppressed(Throwable).
        @JvmField
        val addSuppressedMethod: Method?

        init {
            // Only public methods are searched, so a non-public addSuppressed is never found and
            // the field stays null.
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod =
                throwableMethods
                    .firstOrNull { method ->
                        method.name == "addSuppressed" &&
                            method.parameterTypes.singleOrNull() == Throwable::class.java
                    }
            // The getSuppressed lookup result is not kept.
            throwableMethods.firstOrNull { method -> method.name == "getSuppressed" }
        }
    }

    // Calls Throwable.addSuppressed reflectively when it is available; otherwise does nothing.
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Invoke wraps any exception thrown by addSuppressed in InvocationTargetException; a null
        // method makes this a silent no-op.
        AddSuppressedLookup.addSuppressedMethod?.invoke(cause, exception)
    }
}
