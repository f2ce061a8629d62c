package app.home

import app.di.Result

internal suspend fun NewTherapistsFetch(m: HomeViewModel) {
    val invoke = m.getNewTherapistsUseCase.invoke(false, m.selectedCategory)
    if (invoke is Result.Success) {
        val therapistsPage = invoke.value
        val therapists = therapistsPage.therapistList.items
        // The loading flag is taken from isPaymentRequired, not from list size.
        val hasMore = therapistsPage.isPaymentRequired
        m.isLoading = hasMore
        // Publishes the list paired with that same flag.
        m.therapistsState.value = Pair(therapists, m.isLoading)
    }
}
