/*
 * Declares Retrofit suspend calls for TV show episodes, shows, daily horoscopes and zodiac signs.
 * Every list call is paged by limit and offset and returns a BaseDreamPagingResponse. The relative
 * paths resolve against the Retrofit base URL.
 */
package net.zennorel.data.source.remote

import dream.api.BaseDreamPagingResponse
import app.horoscope.model.HoroscopeResponse
import app.horoscope.model.ZodiacSignResponse
import app.media.EpisodeResponse
import app.media.TvShowResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface HoroscopeRestService {

    /**
     * Unlike the show path, this one ends right after {id} with no trailing slash, so it requests
     * a different URL form.
     */
    @GET("tvshows/episode/{id}")
    suspend fun getEpisode(@Path("id") episodeId: Int): EpisodeResponse

    /**
     * When updatedSince is null, Retrofit omits the updated_since parameter. The show parameter
     * limits the episodes to one show.
     */
    @GET("tvshows/episode/")
    suspend fun getEpisodes(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("updated_since") updatedSince: String?,
        @Query("show") tvShowId: Int
    ): BaseDreamPagingResponse<EpisodeResponse>

    @GET("tvshows/show/{id}/")
    suspend fun getTvShow(@Path("id") tvshowId: Int): TvShowResponse

    @GET("tvshows/show/")
    suspend fun getTvShows(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("updated_since") updatedSince: String?
    ): BaseDreamPagingResponse<TvShowResponse>

    @GET("horoscope/")
    suspend fun getHoroscope(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("date") date: String,
        @Query("zodiac_sign_id") zodiacSignId: Int
    ): BaseDreamPagingResponse<HoroscopeResponse>

    @GET("zodiac-sign/")
    suspend fun getZodiacSigns(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): BaseDreamPagingResponse<ZodiacSignResponse>

    companion object Factory {
        private const val ENDPOINT = "https://cms.appservice.example/api/v1/"
    }
}
