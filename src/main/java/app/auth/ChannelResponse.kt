/*
 * Channel data whose inn field Gson fills from the JSON key "in", a reserved Kotlin keyword.
 */
package app.auth

import com.google.gson.annotations.SerializedName

data class ChannelResponse(
    val id: String,
    @SerializedName("in")
    val inn: Int,
    val out: Int,
)
