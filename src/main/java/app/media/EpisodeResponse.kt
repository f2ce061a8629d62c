package app.media

import app.serialization.JsonFieldName

/**
 * Raw wire form of an episode: dates stay strings, and JSON snake_case names map through
 * JsonFieldName.
 */
data class EpisodeResponse(
    var id: Int,
    @JsonFieldName("updated_at")
    var updatedAt: String,
    var name: String,
    var number: Int,
    @JsonFieldName("release_date")
    var releaseDate: String,
    var description: String,
    @JsonFieldName("cover_quad")
    var coverQuad: String,
    @JsonFieldName("video_url")
    var videoUrl: String,
    var show: Int
)
