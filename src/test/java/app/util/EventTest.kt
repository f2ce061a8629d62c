/*
 * Checks that Event hands its content to only the first handle call, while content stays readable
 * afterwards.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

class EventTest {

    @Test
    fun deliversContentOnce() {
        val event = Event("message")
        val seen = mutableListOf<String>()
        event.handle { seen += it }
        event.handle { seen += it }
        assertEquals(listOf("message"), seen)
        assertEquals("message", event.content)
    }
}
