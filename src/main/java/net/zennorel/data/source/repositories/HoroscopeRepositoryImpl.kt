/*
 * Implements the horoscope lookups by combining a remote API with a local store. Each call is
 * wrapped in request, which yields Resource.Success or Resource.Failure. Successful results are
 * then mapped into app models. Zodiac signs fetched remotely are written to the local store
 * through insertBatch. A single sign is read only from the local store and never from the API.
 */
package net.zennorel.data.source.repositories

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import app.di.Result as Resource
import app.horoscope.model.Horoscope
import app.horoscope.model.ZodiacSign
import app.horoscope.model.toZodiacSign
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi

class HoroscopeRepositoryImpl(
    private val remoteDataSource: RemoteApi,
    private val localDataSource: LocalDataSource
) : HoroscopeRepository {
    override suspend fun getHoroscope(date: LocalDate, zodiacSignId: Int): Resource<Horoscope> {
        // The date goes to the API as ISO_LOCAL_DATE text, the same format used to parse the date
        // that comes back.
        val result = request {
            remoteDataSource.getHoroscope(
                DateTimeFormatter.ISO_LOCAL_DATE.format(date),
                zodiacSignId
            )
        }
        if (result is Resource.Success) {
            val horoscope = result.data.results
            // Only the first result is used. An empty result list becomes a failure carrying
            // IndexOutOfBoundsException instead of a Success.
            if (horoscope.isNotEmpty()) {
                val firstElement = horoscope.first()
                return Resource.Success(
                    Horoscope(
                        firstElement.zodiacSign.toZodiacSign(),
                        LocalDate.parse(firstElement.date, DateTimeFormatter.ISO_LOCAL_DATE),
                        firstElement.text,
                        firstElement.shareImage
                    )
                )
            }
            return Resource.error(IndexOutOfBoundsException())
        }
        // Any result that is not a Success is treated as a Failure and passed on unchanged.
        return result as Resource.Failure
    }

    override suspend fun getZodiacSigns(): Resource<List<ZodiacSign>> {
        val result = request { remoteDataSource.getZodiacSigns() }
        if (result is Resource.Success) {
            val response = result.data.results
            localDataSource.insertBatch(response)
            return Resource.Success(response.map { it.toZodiacSign() })
        }
        // Remote request failed: fall back to the locally stored signs
        val localResult = localDataSource.insertNew()
        if (localResult.isNotEmpty()) {
            return Resource.Success(localResult.map { it.toZodiacSign() })
        }
        // If the local store also has no signs, the original remote failure is returned.
        return result as Resource.Failure
    }

    override suspend fun getZodiacSign(id: Int): Resource<ZodiacSign> {
        val result = request { localDataSource.getItemById(id) }
        if (result is Resource.Success) {
            // A null local row yields a failure with a plain Exception, so callers get a Failure
            // both for a missing id and for a read error.
            result.data?.let { return Resource.Success(it.toZodiacSign()) }
            return Resource.error(Exception())
        }
        return result as Resource.Failure
    }

}
