/*
 * Mirrors the TV show JSON for Gson; trailerUrl is nullable, so an absent or null trailer_url is
 * accepted.
 */
package app.media

import com.google.gson.annotations.SerializedName

data class TvShowResponse(
    var id: Int,
    @SerializedName("updated_at")
    var updatedAt: String,
    var name: String,
    var description: String,
    var cover: String,
    @SerializedName("trailer_url")
    var trailerUrl: String?,
    @SerializedName("release_date")
    var releaseDate: String
)
