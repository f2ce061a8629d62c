/*
 * Switches to the io dispatcher and returns whatever the repository's getZodiacSign gives for the
 * id, so callers can call it from the main thread.
 */
package horoscope

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.HoroscopeRepository

/**
 * Loads one zodiac sign by id, on the io dispatcher.
 */
class GetZodiacSignUseCase(
    private val horoscopeRepository: HoroscopeRepository,
    private val appDispatchers: AppDispatchers
) {

    suspend operator fun invoke(id: Int) = withContext(appDispatchers.io()) { horoscopeRepository.getZodiacSign(id) }
}
