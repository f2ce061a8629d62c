/*
 * Turns a JSON string into a DataInfoResponse, returning null for null input without parsing.
 */
package app.chat2

internal class DataInfoLookup : GsonHelper() {
    fun findDataInfo(json: String?): DataInfoResponse? {
        if (json == null) return null
        return fromJson(DataInfoResponse::class.java, json) as DataInfoResponse?
    }

}
