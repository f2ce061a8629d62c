/*
 * Loads TV shows; on failure it posts the exception message, when there is one, and clears the
 * list, otherwise it stores the result.
 */
package app.home

import app.di.Result
import app.util.postStringLiveData

internal suspend fun TvShowsFetch(m: HomeViewModel) {
    val invoke = m.getTvShowsUseCase.execute()
    if (invoke is Result.Failure) {
        val message = invoke.exception.message
        if (message != null) {
            postStringLiveData(message, m.errorMessageEvent)
        }
        // The list is cleared even when no message was posted.
        m.tvShows.value = emptyList()
    } else {
        if (invoke is Result.Success) {
            m.tvShows.value = invoke.value
        }
    }
}
