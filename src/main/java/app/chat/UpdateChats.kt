/*
 * Refreshes the chat list by requesting every page loaded so far again, records whether pages came
 * back empty, and posts error messages. It then clears the loading flags.
 */
package app.chat

import app.di.Result
import app.tasks.postStringLiveData
import app.util.Event
import net.zennorel.data.model.exception.NetworkException

internal suspend fun ChatListViewModel.updateChats() {
    // Fetches pages 0 through currentPage inclusive, one request per page in order.
    repeat(currentPage + 1) { pageNumber ->
        when (val response = getChatsUseCase.getChats(pageNumber)) {
            is Result.Success -> {
                // Each successful page overwrites noMoreChats, so after the loop the value comes
                // from the last page that succeeded.
                noMoreChats = response.value.list.isEmpty()
            }

            is Result.Failure -> {
                val exception = response.exception
                // return@repeat only moves on to the next page, so a network failure posts no
                // message and later pages are still requested.
                if (exception is NetworkException) return@repeat

                exception.message?.let {
                    postStringLiveData(
                        it,
                        errorMessage,
                    )
                }
            }
        }
    }
    loadingState.value = Event(false)
    isLoading = false
}
