package app.home

import app.di.Result

internal suspend fun NewTherapistsFetch(m: HomeViewModel) {
    val invoke = m.getNewTherapistsUseCase.invoke(false, m.selectedCategory)
    if (invoke is Result.Success) {
        val therapistsPage = invoke.value
        val therapists = therapistsPage.therapistList.list
        // The loading flag is taken from paymentRequired, not from list size.
        val hasMore = therapistsPage.paymentRequired
        m.isLoading = hasMore
        // Publishes the list paired with that same flag.
        m.therapistsState.value = Pair(therapists, m.isLoading)
    }
}
