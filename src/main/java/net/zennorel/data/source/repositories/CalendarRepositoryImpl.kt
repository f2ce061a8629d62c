/*
 * Wraps the remote booking API for a calendar screen, turning each response into the app's Result
 * type (imported as Resource) with Success or Failure. Every call reads the auth token from
 * localDataSource and asserts it non-null, so a missing token throws instead of returning a
 * Failure. Month responses go through toSlotsMonth, which builds the slot grid with
 * TimeSlotCalculator and hides coupons listed in local storage. Failed HTTP calls have their error
 * body parsed so the server's detail text, or in bookSlots a specific exception chosen by status
 * code, replaces the raw HttpException.
 */
package net.zennorel.data.source.repositories

import app.booking.ActiveSession
import app.booking.OccupiedSlot
import app.booking.SessionCount
import app.booking.TimeSlot
import app.booking.TimeSlotsMonth
import app.chat.model.SessionType
import app.di.Result as Resource
import app.timeslot.CancelSlotRequest
import app.timeslot.OccupiedSlotResponse
import app.timeslot.TimeSlotCalculator
import app.timeslot.TimeSlotsResponse
import app.util.RetrofitUtils
import com.google.gson.Gson
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref
import net.zennorel.data.model.exception.AccountNotRegisteredException
import net.zennorel.data.model.exception.InsufficientSessionsException
import net.zennorel.data.model.exception.NoTimeException
import net.zennorel.data.model.exception.SlotAlreadyOccupiedException
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi
import retrofit2.HttpException

class CalendarRepositoryImpl(
    val remoteDataSource: RemoteApi,
    val localDataSource: LocalDataSource,
) : CalendarRepository {

    /**
     * Shared by every month-producing call through toSlotsMonth.
     */
    private val calendarMapper = TimeSlotCalculator()
    /**
     * Used only by getNextSession, which receives a raw body and decodes it itself.
     */
    private val gson = Gson()

    override suspend fun getMonthCalendarDefault(): Resource<TimeSlotsMonth> =
        when(val result = request {
            remoteDataSource.getBookedTimeSlotsMonth(localDataSource.token!!)
        }) {
            is Resource.Success -> Resource.Success(result.data.toSlotsMonth())
            is Resource.Failure -> {
                // If the error body parses, its detail text becomes the failure message; if it
                // does not, the original failure is returned unchanged.
                if (result.exception is HttpException) {
                    val parsed = RetrofitUtils.parseResponse((result.exception as HttpException).response()?.errorBody())
                    parsed?.let {
                        return Resource.Failure(Exception(parsed.detail))
                    }
                }
                result
            }
        }

    override suspend fun getActiveSession(): Resource<ActiveSession> {
        // A missing label ends the call before any network request, with
        // AccountNotRegisteredException.
        val userUuid = localDataSource.label  ?: return Resource.Failure(AccountNotRegisteredException())
        return when(val result = request {
            remoteDataSource.getActiveSession(localDataSource.token!!, userUuid)
        }) {
            is Resource.Success -> Resource.Success(ActiveSession(result.data.active ?: false, SessionType.valueOf(result.data.type ?: "UNKNOWN")))
            is Resource.Failure -> result
        }
    }

    override suspend fun saveTimezone(): Resource<Unit> =
        when(val result = request {
            // Sends the device's zone id string from ZoneId.toString(), for example "Europe/Paris"
            // or "Z".
            remoteDataSource.saveTimeZone(localDataSource.token!!, ZoneId.systemDefault().toString())
        }) {
            is Resource.Success -> Resource.Success(Unit)
            is Resource.Failure -> result
        }

    override suspend fun getBalance(): Resource<SessionCount> =
        when(val result = request {
            remoteDataSource.getSessionsCount(localDataSource.token!!)
        }) {
            is Resource.Success -> Resource.Success(SessionCount(result.data.sessionCount * 10, result.data.amount))
            is Resource.Failure -> result
        }

    override suspend fun getNextSession(): Resource<OccupiedSlot> =
        when(val result = request {
            remoteDataSource.getNextSessionForUser( localDataSource.token!!)
        }) {
            is Resource.Success -> Resource.Success(TimeSlotCalculator.toOccupiedSlot(gson.fromJson(result.data.string(), OccupiedSlotResponse::class.java))!!)
            is Resource.Failure -> result
        }

    override suspend fun getMonthCalendar(therapistUuid: String?): Resource<TimeSlotsMonth> {
        // A null therapistUuid makes the call look up the assigned therapist first, and a failed
        // lookup is returned straight away.
        val therapistId = therapistUuid ?: when(val result = request {
            remoteDataSource.getAssignedTherapist(localDataSource.token!!)
        }) {
            is Resource.Success -> result.data.profileUuid
            is Resource.Failure -> return Resource.Failure(result.exception)
        }

        // An assigned therapist with a null profileUuid ends in a Failure whose exception has no
        // message.
        return if (therapistId != null) {
            when(val result = request {
                remoteDataSource.getTimeSlotsMonth(localDataSource.token!!, therapistId)
            }) {
                is Resource.Success -> Resource.Success(result.data.toSlotsMonth().also { it.therapistUuid = therapistId})
                is Resource.Failure -> {
                    if (result.exception is HttpException) {
                        val parsed = RetrofitUtils.parseResponse((result.exception as HttpException).response()?.errorBody())
                        parsed?.let {
                            return Resource.Failure(Exception(parsed.detail))
                        }
                    }
                    result
                }
            }
        } else { Resource.Failure(Exception()) }
    }

    override suspend fun getAvailableInterval(time: LocalDateTime?, therapistUuid: String): Resource<Int> {
        // A null time sends a null date string. Otherwise, ZonedDateTime.with sets the local date
        // and time in the system zone, which is then moved to UTC; for example, 14:30 at UTC+2 is
        // sent as 12:30.
        val dateTimeString = time?.let {
            ZonedDateTime.now(ZoneId.systemDefault()).with(it).withZoneSameInstant(ZoneOffset.UTC).format(DATE_TIME_FORMATTER)
        }
        return when(val result = request {
            remoteDataSource.validateNowSlot(localDataSource.token!!, dateTimeString, therapistUuid)
        }) {
            is Resource.Success -> {
                // This is integer division, so the result is truncated: 125 and 50 give 2.
                val sessionsAvailable = result.data.beforeNextSession / result.data.sessionPeriod
                Resource.Success(sessionsAvailable)
            }
            is Resource.Failure -> {
                if (result.exception is HttpException) {
                    val parsed = RetrofitUtils.parseResponse((result.exception as HttpException).response()?.errorBody())
                    parsed?.let {
                        return Resource.Failure(Exception(parsed.detail))
                    }
                }
                result
            }
        }
    }

    override suspend fun bookSlots(therapistUuid: String?, date: LocalDate, timeSlots: List<TimeSlot>): Resource<Unit> {
        // The therapist is resolved the same way as in getMonthCalendar.
        val therapistId = therapistUuid ?: when(val result = request {
            remoteDataSource.getAssignedTherapist(localDataSource.token!!)
        }) {
            is Resource.Success -> result.data.profileUuid
            is Resource.Failure -> return Resource.Failure(result.exception)
        }

        return if (therapistId != null) {
            when(val result = request {
                // The therapist id is handed over inside a Ref.ObjectRef holder, together with the
                // slots and the date.
                OccupyNowTimeSlotLambda(this, Ref.ObjectRef<String>().apply { element = therapistId }, timeSlots, date)()
            }){
                is Resource.Success -> {
                    // On success, a counter value read from localDataSource.count and increased by
                    // one is stored through setVersion.
                    localDataSource.setVersion(localDataSource.count + 1)
                    Resource.Success(Unit)
                }
                is Resource.Failure -> {
                    if (result.exception is HttpException) {
                        val parsed = RetrofitUtils.parseResponse((result.exception as HttpException).response()?.errorBody())
                        parsed?.let {
                            // The status codes are checked in this order: 9027 and 9029, then 9010
                            // and 9036, then 9009. Any other parsed status falls back to the
                            // detail message, and an unparseable body keeps the original failure.
                            if (parsed.status == 9027 || parsed.status == 9029) {
                                Resource.Failure(InsufficientSessionsException())
                            } else if (parsed.status == 9010 || parsed.status == 9036) {
                                Resource.Failure(SlotAlreadyOccupiedException())
                            } else if (parsed.status == 9009) {
                                Resource.Failure(NoTimeException())
                            } else {
                                Resource.Failure(Exception(parsed.detail))
                            }
                        } ?: result
                    } else {
                        result
                    }
                }
            }
        } else { Resource.Failure(Exception()) }
    }

    override suspend fun cancelSlot(therapistUuid: String, slotUuid: String): Resource<TimeSlotsMonth> =
        when(val result = request {
            remoteDataSource.cancelSlotUser(localDataSource.token!!, CancelSlotRequest(slotUuid, therapistUuid))
        }) {
            is Resource.Success -> Resource.Success(result.data.toSlotsMonth())
            is Resource.Failure -> result
        }

    /**
     * An extension function that needs the repository's mapper and local storage. A coupon whose
     * uuid is in hiddenCoupons is marked hidden, while other coupons are left as the mapper built
     * them.
     */
    fun TimeSlotsResponse.toSlotsMonth(): TimeSlotsMonth {
        return calendarMapper.buildSlotsByDate(this).also { month ->
            month.coupon?.let { coupon ->
                if (localDataSource.hiddenCoupons.contains(coupon.uuid)) {
                    coupon.hidden = true
                }
            }
        }
    }

    /**
     * Returns null for a slot flagged now. Otherwise it joins the date and the slot's start time
     * and converts the result to UTC in the same way as getAvailableInterval.
     */
    fun formatSlotTime(timeSlot: TimeSlot, date: LocalDate): String? {
        if (timeSlot.now) {
            return null
        }
        return LocalDateTime.of(date, timeSlot.startTime).let { time ->
            ZonedDateTime.now(ZoneId.systemDefault()).with(time).withZoneSameInstant(ZoneOffset.UTC).format(DATE_TIME_FORMATTER)
        }
    }

    companion object {
        private const val CUSTOM = "CUSTOM"
        /**
         * Produces minute precision with no zone suffix, so both callers convert to UTC before
         * formatting.
         */
        private val DATE_TIME_FORMATTER= DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
    }
}
