/*
 * Suspending reads of TV shows and episodes by numeric id, each wrapped in a Resource; getEpisodes
 * takes the id of a show.
 */
package net.zennorel.data.source.repositories

import app.di.Result as Resource
import app.media.Episode
import app.media.TvShow

interface TvShowsRepository {
    suspend fun getTvShows(): Resource<List<TvShow>>

    suspend fun getTvShow(id: Int): Resource<TvShow>

    suspend fun getEpisode(id: Int): Resource<Episode>

    suspend fun getEpisodes(showId: Int): Resource<List<Episode>>
}
