package app.events

import g.b_2

object MediaTypeHolderFactory {
    /**
     * Holders built here start with b_2.c_2.a instead of the default.
     */
    fun create() = MediaTypeHolder().apply { mediaType = b_2.c_2.a }
}
