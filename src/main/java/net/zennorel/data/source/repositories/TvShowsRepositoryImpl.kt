/*
 * Loads TV shows and episodes from the remote API, wraps each call in request and maps the
 * response DTOs to domain models, handing each mapper the ISO_LOCAL_DATE formatter. List results
 * are sorted before they are returned: shows newest first, episodes by ascending number. A Failure
 * is passed back unchanged.
 */
package net.zennorel.data.source.repositories

import java.time.format.DateTimeFormatter
import java.util.Comparator
import app.di.Result as Resource
import net.zennorel.data.source.remote.RemoteApi
import app.media.Episode
import app.media.TvShow
import app.media.toEpisode
import app.media.toTvShow

class TvShowsRepositoryImpl(
    private val remoteDataSource: RemoteApi
) : TvShowsRepository {

    // Newest release first.
    class TvShowComparator<T> : Comparator<TvShow> {
        override fun compare(o1: TvShow, o2: TvShow): Int {
            // The arguments are swapped to reverse the natural order, so a 2022 release sorts
            // before a 2020 one.
            return compareValues(o2.releaseDate, o1.releaseDate)
        }
    }

    // Ascending by episode number.
    class EpisodeComparator<T> : Comparator<Episode> {
        override fun compare(o1: Episode, o2: Episode): Int {
            return compareValues(o1.number, o2.number)
        }
    }

    override suspend fun getTvShows(): Resource<List<TvShow>> {
        // request turns the call into a Success or a Failure, and the when below handles both.
        val body = request {
            remoteDataSource.getTvShows()
        }
        return when (body) {
            is Resource.Success -> Resource.Success(
                body.data.results.map { showDto ->
                    showDto.toTvShow(DateTimeFormatter.ISO_LOCAL_DATE)
                }.sortedWith(TvShowComparator<TvShow>()))
            is Resource.Failure -> body
        }
    }

    /**
     * A single show is only mapped from its DTO and is not sorted; a Failure is returned
     * unchanged.
     */
    override suspend fun getTvShow(id: Int): Resource<TvShow> {
        return when (val body = request { remoteDataSource.getTvShow(id) }) {
            is Resource.Success ->
                Resource.Success(body.data.toTvShow(DateTimeFormatter.ISO_LOCAL_DATE))
            is Resource.Failure -> body
        }
    }

    override suspend fun getEpisode(id: Int): Resource<Episode> {
        return when (val body = request { remoteDataSource.getEpisode(id) }) {
            is Resource.Success ->
                Resource.Success(body.data.toEpisode(DateTimeFormatter.ISO_LOCAL_DATE))
            is Resource.Failure -> body
        }
    }

    /**
     * The episodes for showId come back sorted, so episode numbers 3, 1, 2 become 1, 2, 3.
     */
    override suspend fun getEpisodes(showId: Int): Resource<List<Episode>> {
        return when (val body = request { remoteDataSource.getEpisodes(showId) }) {
            is Resource.Success -> Resource.Success(
                body.data.results.map { episodeDto ->
                    episodeDto.toEpisode(DateTimeFormatter.ISO_LOCAL_DATE)
                }.sortedWith(EpisodeComparator<Episode>()))
            is Resource.Failure -> body
        }
    }
}
