/*
 * Looks the dates up one after another on the io dispatcher and keys each Result by its date. A
 * failure stays in its own entry, duplicate dates collapse to one key, and an empty array gives an
 * empty map.
 */
package horoscope

import app.di.Result
import app.dispatchers.AppDispatchers
import app.horoscope.model.Horoscope
import java.time.LocalDate
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.HoroscopeRepository

/**
 * Loads a sign's horoscope for each of the given dates, on the io dispatcher; each date keeps its
 * own result.
 */
class GetHoroscopeUseCase(
    private val horoscopeRepository: HoroscopeRepository,
    private val appDispatchers: AppDispatchers
) {

    suspend fun fromSignId(dates: Array<LocalDate>, signId: Int): Map<LocalDate, Result<Horoscope>> =
        withContext(appDispatchers.io()) {
            dates.associateWith { horoscopeRepository.getHoroscope(it, signId) }
        }
}
