/*
 * Fetches the balance from the calendar repository, switching to the ui dispatcher of the injected
 * AppDispatchers for the call.
 */
package app.resend

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.CalendarRepository

class GetBalanceUseCase(
    val calendarRepository: CalendarRepository,
    val schedulerProvider: AppDispatchers
) {
    suspend fun getBalance() = withContext(schedulerProvider.ui) {
        calendarRepository.getBalance()
    }
}
