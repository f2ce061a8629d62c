package app.chat

import app.di.Result
import app.tasks.BundleHelpers
import app.util.Event
import net.zennorel.data.model.exception.NetworkException

internal suspend fun MyChatsViewModel.updateChats() {
    // Fetches pages 0 through pageCount inclusive, one request per page in order.
    repeat(pageCount + 1) { pageNumber ->
        when (val response = getChatsUseCase.getChats(pageNumber)) {
            is Result.Success -> {
                // Each successful page overwrites this, so only the last successful page decides
                // it.
                hasNoChats = response.value.list.isEmpty()
            }

            is Result.Failure -> {
                val exception = response.exception
                // Network failures skip this page silently and the loop moves on to the next.
                if (exception is NetworkException) return@repeat

                exception.message?.let {
                    BundleHelpers.postStringLiveData(
                        it,
                        errorMessage,
                    )
                }
            }
        }
    }
    // Reached after every page, whether requests failed or not.
    completed.value = Event(false)
    isUpdating = false
}
