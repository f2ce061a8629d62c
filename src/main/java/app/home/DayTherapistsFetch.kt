/*
 * Stores the day-therapists use case result in categories on success; a failure leaves categories
 * unchanged.
 */
package app.home

import app.di.Result

internal suspend fun DayTherapistsFetch(viewModel: HomeViewModel) {
    val result = viewModel.getDayTherapistsUseCase()
    if (result is Result.Success) {
        viewModel.categories.value = result.value
    }
}
