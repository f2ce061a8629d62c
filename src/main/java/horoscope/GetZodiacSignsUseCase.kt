/*
 * Switches to the io dispatcher for the repository's getZodiacSigns call and returns its value
 * unchanged, so callers can invoke it from the main thread.
 */
package horoscope

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.HoroscopeRepository

/**
 * Loads every zodiac sign with its date range, on the io dispatcher.
 */
class GetZodiacSignsUseCase(
    private val horoscopeRepository: HoroscopeRepository,
    private val appDispatchers: AppDispatchers
) {

    suspend operator fun invoke() = withContext(appDispatchers.io()) { horoscopeRepository.getZodiacSigns() }
}
