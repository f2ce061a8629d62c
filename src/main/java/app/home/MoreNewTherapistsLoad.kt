/*
 * Fetches the next page of new therapists and appends it after the current list.
 */
package app.home

import app.di.Result

internal suspend fun MoreNewTherapistsLoad(m: HomeViewModel) {
    // The page counter advances before the request and stays advanced if the request fails.
    m.selectedCategory += 1
    val invoke = m.getNewTherapistsUseCase.invoke(false, m.selectedCategory)
    if (invoke is Result.Success) {
        val therapistsPage = invoke.value
        val newList = therapistsPage.therapistList.list
        // hasLoaded turns true once a page comes back empty.
        m.hasLoaded = newList.isEmpty()
        // A null state counts as an empty list, so the first page becomes the whole list.
        val currentList = m.therapistsState.value?.first ?: emptyList()
        // New items go after the existing ones.
        val merged = currentList + newList
        m.therapistsState.value = Pair(merged, therapistsPage.paymentRequired)
    }
}
