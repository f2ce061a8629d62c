/*
 * Turns JSON text into an ActionResponse through GsonHelper; null input yields null without
 * parsing.
 */
package app.chat2

class ActionResponseParser : GsonHelper() {

    fun parseActionResponse(json: String?): ActionResponse? {
        return if (json == null) null
        else fromJson(ActionResponse::class.java, json) as ActionResponse?
    }
}
