/*
 * Turns a TimeSlotsResponse covering a date range into a TimeSlotsMonth that maps each date to its
 * DayInfo. buildSlotsByDate walks every day from startDateTime to endDateTime, keeps the occupied
 * slots that touch that day, merges day offs with vacations, and calls buildAvailableSlots once
 * for single and once for double containers. buildAvailableSlots shifts each weekly HH:mm
 * container by the system's whole-hour UTC offset and keeps only containers whose shifted start
 * weekday matches the day. It drops containers inside the booking timeout or a day off, and flags
 * those that overlap occupied slots. For today, "now" slots are then put first, and pricing,
 * discount and coupon data are copied onto the result.
 */
package app.timeslot

import app.booking.DayInfo
import app.booking.DiscountData
import app.booking.OccupiedSlot
import app.booking.SlotStatus
import app.booking.TimeSlot
import app.booking.TimeSlotsMonth
import app.coupon.CouponMapper
import app.response.ServerDateUtils
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Its only state is couponMapper. buildSlotsByDate reads the clock through LocalDate.now,
 * LocalTime.now and the current offset, so its result depends on when it runs.
 */
class TimeSlotCalculator {
    private val couponMapper: CouponMapper = CouponMapper()

    companion object {
        // Container start and end times must be 24-hour HH:mm; LocalTime.parse throws
        // DateTimeParseException on anything else.
        private val HOUR_MIN_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
        // Tokens looked up in availableNowTypes to decide which "now" slots to put first.
        private const val NOW_TYPE_SINGLE = "SINGLE"
        private const val NOW_TYPE_DOUBLE = "DOUBLE"

        // Every server date-time string goes through here with ISO_LOCAL_DATE_TIME, a pattern that
        // has no zone or offset part.
        private fun parseDateTime(dateTime: String): LocalDateTime {
            return ServerDateUtils.parseDateTime(dateTime, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        }

        // The when has no else branch, so it covers every ContainerState value; callers reach it
        // through ContainerState.valueOf, which throws for an unknown name.
        private fun toDayOfWeek(state: ContainerState): DayOfWeek = when (state) {
            ContainerState.MO -> DayOfWeek.MONDAY
            ContainerState.TU -> DayOfWeek.TUESDAY
            ContainerState.WE -> DayOfWeek.WEDNESDAY
            ContainerState.TH -> DayOfWeek.THURSDAY
            ContainerState.FR -> DayOfWeek.FRIDAY
            ContainerState.SA -> DayOfWeek.SATURDAY
            ContainerState.SU -> DayOfWeek.SUNDAY
        }

        // Maps a nullable response one to one: null gives null and a null uuid becomes an empty
        // string. status must match a SlotStatus name exactly, or valueOf throws.
        fun toOccupiedSlot(response: OccupiedSlotResponse?): OccupiedSlot? {
            if (response == null) return null
            return OccupiedSlot(
                uuid = response.uuid ?: "",
                startDateTime = parseDateTime(response.startDateTime),
                endDateTime = parseDateTime(response.endDateTime),
                status = SlotStatus.valueOf(response.status),
                ownerUuid = response.ownerUuid,
                ownerImageUrl = response.ownerImageUrl,
                ownerFirstname = response.ownerFirstname
            )
        }

        // Starts at the current clock time and lasts period minutes. LocalTime wraps at midnight,
        // so 23:50 with period 30 ends at 00:20, earlier than its start.
        private fun createNowSlot(period: Int, type: String): TimeSlot {
            val now = LocalTime.now()
            val nowEnd = now.plusMinutes(period.toLong())
            return TimeSlot(
                uuid = "",
                startTime = now,
                endTime = nowEnd,
                isOccupied = false,
                now = true,
                type = type
            )
        }

        // Returns this day's slots from weekly containers, sorted by shifted start time; a null
        // containers list yields an empty list.
        private fun buildAvailableSlots(
            containers: List<TimeSlotResponse>?,
            hoffset: Long,
            currentDateTime: LocalDateTime,
            occupiedSlots: List<OccupiedSlot>,
            timeoutMinutes: Int,
            dayOffs: List<DayOffResponse>
        ): ArrayList<TimeSlot> {
            val timeSlots = ArrayList<TimeSlot>()
            if (containers != null) {
                for (container in containers) {
                    var startDayOfWeek = toDayOfWeek(ContainerState.valueOf(container.startDay))
                    var endDayOfWeek = toDayOfWeek(ContainerState.valueOf(container.endDay))
                    var startTime = LocalTime.parse(container.startTime, HOUR_MIN_FORMAT)
                    var endTime = LocalTime.parse(container.endTime, HOUR_MIN_FORMAT)

                    val originalStartTime = startTime
                    val originalEndTime = endTime

                    // LocalTime.plusHours wraps modulo 24, so 22:00 plus 3 gives 01:00; the saved
                    // original times let the wrap be detected below.
                    startTime = startTime.plusHours(hoffset)
                    endTime = endTime.plusHours(hoffset)

                    // Move the weekday when the offset shift wraps the time past midnight
                    if (startTime.isBefore(originalStartTime) && hoffset > 0) {
                        // With 22:00 and hoffset 3 the start becomes 01:00, earlier than 22:00, so
                        // a MO container moves to TU; DayOfWeek.plus also wraps SUNDAY to MONDAY.
                        startDayOfWeek = startDayOfWeek.plus(1)
                    } else if (startTime.isAfter(originalStartTime) && hoffset < 0) {
                        startDayOfWeek = startDayOfWeek.minus(1)
                    }
                    // The end weekday is adjusted on its own, so a container whose end alone wraps
                    // now spans two weekdays.
                    if (endTime.isBefore(originalEndTime) && hoffset > 0) {
                        endDayOfWeek = endDayOfWeek.plus(1)
                    } else if (endTime.isAfter(originalEndTime) && hoffset < 0) {
                        endDayOfWeek = endDayOfWeek.minus(1)
                    }

                    // Only containers whose shifted start weekday equals the day being built count
                    // for that day.
                    if (currentDateTime.dayOfWeek != startDayOfWeek) {
                        continue
                    }

                    // Applies only when the day is today's date. The cutoff is currentDateTime's
                    // time of day, which comes from the response's startDateTime, plus
                    // timeoutMinutes. With 09:00 and 60, a slot starting at 09:30 is skipped and
                    // one at 10:00 is kept.
                    if (currentDateTime.toLocalDate() == LocalDate.now() &&
                        startTime.isBefore(currentDateTime.toLocalTime().plusMinutes(timeoutMinutes.toLong()))
                    ) {
                        continue
                    }

                    val slotStart = LocalDateTime.of(currentDateTime.toLocalDate(), startTime)
                    // Different start and end weekdays mean the slot crosses midnight, so its end
                    // goes on the next date.
                    val slotEnd = if (startDayOfWeek == endDayOfWeek) {
                        LocalDateTime.of(currentDateTime.toLocalDate(), endTime)
                    } else {
                        LocalDateTime.of(currentDateTime.toLocalDate().plusDays(1), endTime)
                    }

                    // A strict overlap test, so touching edges don't count: a day off from 10:00
                    // to 12:00 keeps a 12:00 to 13:00 slot. dayOffs holds both day offs and
                    // vacations.
                    val isDayOff = dayOffs.any { dayOff ->
                        val dayOffStart = parseDateTime(dayOff.startDatetime)
                        val dayOffEnd = parseDateTime(dayOff.endDatetime)
                        dayOffStart.isBefore(slotEnd) && dayOffEnd.isAfter(slotStart)
                    }

                    if (isDayOff) {
                        continue
                    }

                    // Occupied slots only flag a slot rather than remove it, using the same strict
                    // overlap test; any single match sets the flag.
                    var isOccupied = false
                    for (occupied in occupiedSlots) {
                        val occupiedStart = occupied.startDateTime
                        val occupiedEnd = occupied.endDateTime
                        if (occupiedStart.isBefore(slotEnd) && occupiedEnd.isAfter(slotStart)) {
                            isOccupied = true
                        }
                    }
                    timeSlots.add(TimeSlot(container.uuid, startTime, endTime, isOccupied, false))
                }
            }
            if (timeSlots.size > 1) {
                timeSlots.sortWith(TimeSlotComparator())
            }
            return timeSlots
        }
    }

    /**
     * Builds one DayInfo per date; LinkedHashMap keeps insertion order, so iteration follows the
     * dates.
     */
    fun buildSlotsByDate(timeSlotsResponse: TimeSlotsResponse): TimeSlotsMonth {
        val slotsByDate = LinkedHashMap<LocalDate, DayInfo>()
        // The system's current UTC offset in whole hours, with the remainder dropped, so +05:30
        // gives 5.
        val offsetHours = TimeUnit.SECONDS.toHours(OffsetDateTime.now().offset.totalSeconds.toLong())

        var currentDateTime = parseDateTime(timeSlotsResponse.startDateTime)
        val endDateTime = parseDateTime(timeSlotsResponse.endDateTime)

        // The loop keeps startDateTime's time of day and compares full date-times. With a start at
        // 10:00 and an end at 00:00 on the last date, that last date is not built.
        while (currentDateTime.isBefore(endDateTime) || currentDateTime.isEqual(endDateTime)) {
            val occupiedSlotResponses = timeSlotsResponse.occupiedSlots
            // Holds slots starting on this date that have a uuid; entries with a null uuid are
            // dropped.
            var occupiedSlots = ArrayList<OccupiedSlot>()
            if (occupiedSlotResponses != null) {
                for (responseT in occupiedSlotResponses) {
                    val occupiedStartTime = parseDateTime(responseT.startDateTime)
                    if (occupiedStartTime.toLocalDate().isEqual(currentDateTime.toLocalDate()) && responseT.uuid != null) {
                        occupiedSlots.add(
                            OccupiedSlot(
                                uuid = responseT.uuid,
                                startDateTime = occupiedStartTime,
                                endDateTime = parseDateTime(responseT.endDateTime),
                                status = SlotStatus.valueOf(responseT.status),
                                ownerUuid = responseT.ownerUuid,
                                ownerImageUrl = responseT.ownerImageUrl,
                                ownerFirstname = responseT.ownerFirstname
                            )
                        )
                    }
                }
            }
            if (occupiedSlots.size > 1) {
                occupiedSlots.sortWith(SlotStartComparator())
            }
            // Only BOOKED slots, in start order, become DayInfo.occupiedSlots.
            val ownedSlots = ArrayList<OccupiedSlot>()
            for (slot in occupiedSlots) {
                if (slot.status == SlotStatus.BOOKED) {
                    ownedSlots.add(slot)
                }
            }

            // This second pass feeds availability. A slot counts if it starts or ends on this
            // date, so one crossing midnight is seen on both days. Null uuids become empty strings
            // instead of being dropped.
            val allOccupiedResponses = timeSlotsResponse.occupiedSlots
            val allOccupiedSlots = ArrayList<OccupiedSlot>()
            if (allOccupiedResponses != null) {
                for (responseT in allOccupiedResponses) {
                    val startT = parseDateTime(responseT.startDateTime)
                    val endT = parseDateTime(responseT.endDateTime)
                    if (startT.toLocalDate().isEqual(currentDateTime.toLocalDate()) || endT.toLocalDate().isEqual(currentDateTime.toLocalDate())) {
                        val status = SlotStatus.valueOf(responseT.status)
                        // Only these three statuses mark a slot occupied; any other status leaves
                        // it free.
                        if (status == SlotStatus.BOOKED || status == SlotStatus.ACCEPTED || status == SlotStatus.STUBBED) {
                            val occupied = OccupiedSlot(
                                uuid = responseT.uuid ?: "",
                                startDateTime = startT,
                                endDateTime = endT,
                                status = status,
                                ownerUuid = responseT.ownerUuid,
                                ownerImageUrl = responseT.ownerImageUrl,
                                ownerFirstname = responseT.ownerFirstname
                            )
                            allOccupiedSlots.add(occupied)
                        }
                    }
                }
            }

            // Day offs and vacations are treated alike; a null list adds nothing.
            val allDayOffs = ArrayList<DayOffResponse>()
            allDayOffs.addAll(timeSlotsResponse.dayOffs ?: ArrayList())
            allDayOffs.addAll(timeSlotsResponse.vacations ?: ArrayList())

            // Single and double containers are checked against the same occupied slots and day
            // offs, so one booking can flag slots in both lists.
            val singleSlots = buildAvailableSlots(
                containers = timeSlotsResponse.singleSlots,
                hoffset = offsetHours,
                currentDateTime = currentDateTime,
                occupiedSlots = allOccupiedSlots,
                timeoutMinutes = timeSlotsResponse.timeoutBeforeBooking,
                dayOffs = allDayOffs
            )
            val doubleSlots = buildAvailableSlots(
                containers = timeSlotsResponse.doubleSlots,
                hoffset = offsetHours,
                currentDateTime = currentDateTime,
                occupiedSlots = allOccupiedSlots,
                timeoutMinutes = timeSlotsResponse.timeoutBeforeBooking,
                dayOffs = allDayOffs
            )

            val availableNowTypes = timeSlotsResponse.availableNowTypes
            val singlePeriod = timeSlotsResponse.sessionPeriod
            val doublePeriod = timeSlotsResponse.doubleSessionPeriod
            // "Now" slots are added only on today's date. They go in at index 0 after sorting, so
            // they stay first.
            if (currentDateTime.toLocalDate() == LocalDate.now() && availableNowTypes != null) {
                if (availableNowTypes.contains(NOW_TYPE_SINGLE)) {
                    singleSlots.add(0, createNowSlot(singlePeriod, NOW_TYPE_SINGLE))
                }
                if (availableNowTypes.contains(NOW_TYPE_DOUBLE)) {
                    doubleSlots.add(0, createNowSlot(doublePeriod, NOW_TYPE_DOUBLE))
                }
            }

            // all is true on an empty list, so a day whose slots are all occupied, or that has no
            // slots, is stored with isDayOff true.
            val isBusy = singleSlots.all { it.isOccupied } && doubleSlots.all { it.isOccupied }

            slotsByDate[currentDateTime.toLocalDate()] = DayInfo(
                occupiedSlots = ownedSlots,
                isDayOff = isBusy,
                singleSlots = singleSlots,
                doubleSlots = doubleSlots
            )

            currentDateTime = currentDateTime.plusDays(1)
        }

        return TimeSlotsMonth(
            slotsMap = slotsByDate,
            sessionCount = timeSlotsResponse.sessionCount * 10,
            sessionDuration = timeSlotsResponse.sessionPeriod,
            pricePerMinute = timeSlotsResponse.pricePerMin ?: 0f,
            discountData = if (timeSlotsResponse.firstBook == true || timeSlotsResponse.coupon != null) {
                DiscountData(
                    fullPricePerMinute = timeSlotsResponse.fullPricePerMin ?: 0f,
                    discountPercent = timeSlotsResponse.discountPercentage ?: 0,
                    firstBook = timeSlotsResponse.firstBook ?: false
                )
            } else {
                null
            },
            coupon = timeSlotsResponse.coupon?.let { couponMapper.toCoupon(it) }
        )
    }
}
