/*
 * Requests horoscopes for today and tomorrow for the given sign and publishes them as a date-keyed
 * map wrapped in StateSuccess.
 */
package app.home

import app.di.Result
import app.model.ProfileSign
import app.util.StateSuccess
import app.horoscope.model.Horoscope
import java.time.LocalDate

/**
 * Suspend function helper method to retrieve the horoscope.
 */
internal suspend fun HoroscopeSetup(m: HomeViewModel, selectedSignId: ProfileSign) {
    // The !! assertion throws if the sign has no id.
    val invoke = m.getHoroscopeUseCase.fromSignId(
        arrayOf<LocalDate>(
            LocalDate.now(),
            LocalDate.now().plusDays(1L)
        ),
        selectedSignId.id!!
    )
    // A LinkedHashMap keeps the entries in the order the use case returned them.
    val linkedHashMap = LinkedHashMap<LocalDate, Horoscope?>()
    for (entry in invoke.entries) {
        val key = entry.key
        val result = entry.value
        // A failed entry stays in the map with a null value instead of being dropped.
        val horoscope: Horoscope? =
            when (result) {
                is Result.Failure -> null
                is Result.Success -> result.value
            }
        linkedHashMap.put(key, horoscope)
    }
    // This is published as StateSuccess even when every entry failed.
    m.horoscope.value = StateSuccess(linkedHashMap)
}
