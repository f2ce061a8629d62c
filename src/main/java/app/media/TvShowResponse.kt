package app.media

import app.serialization.JsonFieldName

/**
 * Raw wire form of a show, with dates kept as strings until mapping.
 */
data class TvShowResponse(
    var id: Int,
    @JsonFieldName("updated_at")
    var updatedAt: String,
    var name: String,
    var description: String,
    var cover: String,
    @JsonFieldName("trailer_url")
    var trailerUrl: String?,
    @JsonFieldName("release_date")
    var releaseDate: String
)
