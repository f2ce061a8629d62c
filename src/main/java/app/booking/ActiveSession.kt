/*
 * Pairs whether a session is active with its SessionType.
 */
package app.booking

import app.chat.model.SessionType

data class ActiveSession(
    val active: Boolean,
    val type: SessionType
)
