/*
 * Mirrors the episode JSON, where SerializedName maps snake_case keys such as updated_at onto the
 * camelCase properties that Gson fills.
 */
package app.media

import com.google.gson.annotations.SerializedName

data class EpisodeResponse(
    var id: Int,
    @SerializedName("updated_at")
    var updatedAt: String,
    var name: String,
    var number: Int,
    @SerializedName("release_date")
    var releaseDate: String,
    var description: String,
    @SerializedName("cover_quad")
    var coverQuad: String,
    @SerializedName("video_url")
    var videoUrl: String,
    var show: Int
)
