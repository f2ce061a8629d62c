/*
 * Gson type token for reading a JSON array as List<OccupiedSlotResponse>.
 */
package socket.message

import app.timeslot.OccupiedSlotResponse
import com.google.gson.reflect.TypeToken

class MessageListType : TypeToken<List<OccupiedSlotResponse>>()
