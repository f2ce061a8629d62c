/*
 * Resolves a birth date to a zodiac sign, saves it, and reports the outcome through the view
 * model's zodiacSignResult. run fetches the sign list, matches the date, then stores the sign with
 * the birth date-time. Only after the update succeeds does it track the analytics event and post
 * StateSuccess with the sign wrapped in an Event. Every failure posts StateError and returns
 * early.
 */
package app.birthdata

import app.di.Result
import analytics.AnalyticsEventFactory
import app.horoscope.model.ZodiacSign
import app.util.Event
import app.util.StateError
import app.util.StateSuccess
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

internal class SaveBirthInfo(
    private val viewModel: BirthDataViewModel,
    private val date: LocalDate,
    private val time: LocalTime?
) {
    suspend fun run() {
        val liveResult = viewModel.zodiacSignResult
        val result = viewModel.getZodiacSignsUseCase()

        if (result is Result.Failure) {
            liveResult.value = StateError(result.error.message, result.error)
            return
        }

        // The Failure check has already returned, so the result is read as Success to get the sign
        // list.
        val zodiacSigns = (result as Result.Success).value
        val zodiacSign = findZodiacSign(date, zodiacSigns)
        if (zodiacSign == null) {
            // No sign covers the date, so the error carries neither a message nor a cause.
            liveResult.value = StateError(null, null)
            return
        }

        // A missing time becomes midnight, so a date with a null time is stored at 00:00.
        val dateTimeOfBirth = LocalDateTime.of(date, time ?: LocalTime.of(0, 0))
        val updateZodiacSignResult = viewModel.updateZodiacSignUseCase(zodiacSign, dateTimeOfBirth)

        if (updateZodiacSignResult is Result.Failure) {
            liveResult.value = StateError(updateZodiacSignResult.error.message, updateZodiacSignResult.error)
        } else {
            viewModel.trackAnalyticsEventUseCase.execute(AnalyticsEventFactory.horoscopeDateEntered())
            liveResult.value = StateSuccess(Event(zodiacSign))
        }
    }

    // A sign matches when the date lies in its first month on or after the start day,
    // or in its last month on or before the end day.
    private fun findZodiacSign(dateOfBirth: LocalDate, zodiacSigns: List<ZodiacSign>): ZodiacSign? {
        // The first match in list order wins; for a sign running from 21 March to 19 April, 5
        // April matches the end clause (month 4, 5 <= 19).
        return zodiacSigns.find { zodiacSign ->
            (dateOfBirth.monthValue == zodiacSign.dateFrom.month && dateOfBirth.dayOfMonth >= zodiacSign.dateFrom.day) ||
                    (dateOfBirth.monthValue == zodiacSign.dateTo.month && dateOfBirth.dayOfMonth <= zodiacSign.dateTo.day)
        }
    }
}
