/*
 * Implementers must expose an activityResultRegistry of type g_2.
 */
package app.events

import app.events.g_2

interface ActivityResultOwner {
    val activityResultRegistry: g_2
}
