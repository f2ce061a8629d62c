/*
 * Holds whether a session is active and its type, both nullable.
 */
package app.timeslot

data class ActiveSessionResponse(
    val active: Boolean?,
    val type: String?
)
