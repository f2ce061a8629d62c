/*
 * Gson envelope for socket messages; type decides which other fields are read.
 */
package socket.message

import com.google.gson.JsonElement

data class SocketMessage(
    var type: String,
    var data: JsonElement,
    var count: Int?,
    var status: String?,
    var amount: Float?
)
