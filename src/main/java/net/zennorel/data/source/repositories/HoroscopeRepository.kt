/*
 * Declares suspending lookups for a day's horoscope and for zodiac signs, each returning a
 * Resource that is either a Success with data or a Failure.
 */
package net.zennorel.data.source.repositories

import java.time.LocalDate
import app.di.Result as Resource
import app.horoscope.model.Horoscope
import app.horoscope.model.ZodiacSign

interface HoroscopeRepository {
    suspend fun getHoroscope(date: LocalDate, zodiacSignId: Int): Resource<Horoscope>
    suspend fun getZodiacSigns(): Resource<List<ZodiacSign>>
    suspend fun getZodiacSign(id: Int): Resource<ZodiacSign>
}
