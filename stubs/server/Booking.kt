// Stand-in of the app's servers, booking and chat sessions (an area of StandInServer). Each seeded
// therapist's schedule (schedules.json beside this file: working hours by weekday, day offs, the
// session lengths, the price per minute) is served as the app reads it, as weekly slots; the user
// books a time or "now" against the sessions left on the account (Account.sessionCount, counted in
// the 10-minute units the app shows as minutes), cancels a booking (refunded), or extends a running
// session. A booked session begins at its start and ends at its stop (checked on each call and by a
// timer every second). Every change is pushed to the account's sockets as the app listens for it
// (SESSION_BOOKED, SESSION_COUNT, SESSION_BEGIN, SESSION_END, SESSION_CANCELLED_BY_*). Times are
// UTC, as the app reads them.
package standin

import com.google.gson.JsonObject
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.concurrent.fixedRateTimer

class Booking(private val server: StandInServer) {

    private class Hours(val days: List<DayOfWeek>, val from: Int, val to: Int)

    private class Therapist(json: JsonObject) {
        val uuid: String = json["uuid"].asString
        val firstName: String = json["firstName"].asString
        val imageUrl: String? = json["imageUrl"].takeUnless { it.isJsonNull }?.asString
        val online = json["online"].asBoolean
        val period = json["sessionPeriod"].asInt
        val doublePeriod = json["doubleSessionPeriod"].asInt
        val price = json["pricePerMin"].asFloat
        val timeout = json["timeoutBeforeBooking"].asInt
        val hours = json.getAsJsonArray("workingHours").map { it.asJsonObject }.map { hours ->
            Hours(hours.getAsJsonArray("days").map { DayOfWeek.of(DAYS.indexOf(it.asString) + 1) }, minutes(hours["from"].asString), minutes(hours["to"].asString))
        }
        val dayOffs = json.getAsJsonArray("dayOffs")
        val dayOffSpans = dayOffs.map { it.asJsonObject }.map { LocalDateTime.parse(it["startDatetime"].asString) to LocalDateTime.parse(it["endDatetime"].asString) }
    }

    // A booking of a therapist's time: the user's (account) or another client's (null)
    private class Booked(val uuid: String, val therapist: Therapist, val account: Account?, val start: LocalDateTime, var end: LocalDateTime, val paid: Int) {
        var cancelled = false
    }

    // The chat session of a booking while it runs (ACTIVE) and after it ended (CLOSED)
    private class Session(val uuid: String, val booking: Booked, val chatUuid: String, var status: String)

    private val seed: JsonObject = server.gson.fromJson(StandInServer::class.java.getResource("/schedules.json")!!.readText(), JsonObject::class.java)
    private val therapists = seed.getAsJsonArray("therapists").map { Therapist(it.asJsonObject) }.associateBy { it.uuid }
    private val bookings = mutableListOf<Booked>()
    private val sessions = mutableListOf<Session>()

    // The accounts whose seeded bookings (schedules.json "bookedSlots") were copied in
    private val seeded = HashSet<Account>()

    init {
        fixedRateTimer("stand-in sessions", daemon = true, initialDelay = 1000, period = 1000) { synchronized(server) { advance() } }
    }

    fun serve(call: Call): Any? {
        val schedule = SCHEDULE.matchEntire(call.path)
        val extend = EXTEND.matchEntire(call.path)
        return when {
            call.method == "GET" && call.path == "therapists/schedule/booked" -> booked(account(call))
            call.method == "GET" && schedule != null -> schedule(account(call), therapist(schedule.groupValues[1]))
            call.method == "POST" && call.path == "therapists/schedule/now/validate" -> account(call).let { account ->
                // The app sends the therapist as the raw body, and the start it asks about (UTC,
                // yyyy-MM-dd'T'HH:mm) under the query name therapist_uuid; without one, it asks about now.
                val therapist = therapist(call.body.trim())
                val start = call.query("therapist_uuid")?.let { LocalDateTime.parse(it) } ?: nowFor(account, therapist)
                mapOf("beforeNextSession" to freeMinutes(therapist, start), "sessionPeriod" to therapist.period)
            }
            call.method == "POST" && call.path == "therapists/schedule/now" -> book(account(call), server.gson.fromJson(call.body, JsonObject::class.java))
            call.method == "PUT" && call.path == "therapists/schedule/now" -> account(call).let { account ->
                cancel(account, own(account).find { it.uuid == server.field(call.body, "occupiedTimeSlotUuid") && it.open }
                    ?: throw ApiFailure(404, 404, "No such booked session"), "SESSION_CANCELLED_BY_USER")
                booked(account)
            }
            call.method == "GET" && call.path == "chat-sessions/booked/next" -> account(call).let { account ->
                own(account).filter { it.open && it.start > now() }.minByOrNull { it.start }?.let { slot(it, account) }
                    ?: throw ApiFailure(404, 404, "No booked session")
            }
            call.method == "GET" && call.path == "chat-sessions/active" -> account(call).let { account ->
                val named = therapists[call.query("therapist_uuid")]
                val active = sessions.any { it.booking.account == account && it.status == "ACTIVE" && (named == null || it.booking.therapist == named) }
                mapOf("active" to active, "type" to "PAID")
            }
            call.method == "PATCH" && extend != null -> extend(account(call), extend.groupValues[1], call.query("minutes")!!.toInt())
            else -> null
        }
    }

    /** Another client books [minutes] of the therapist's time from [start] (UTC). */
    fun occupy(therapistUuid: String, start: LocalDateTime, minutes: Int) = synchronized(server) {
        bookings.add(Booked(UUID.randomUUID().toString(), therapist(therapistUuid), null, start, start.plusMinutes(minutes.toLong()), 0))
    }

    /** The therapist ends the running session of a chat. */
    fun therapistEndsSession(chatUuid: String) = synchronized(server) {
        sessions.filter { it.chatUuid == chatUuid && it.status == "ACTIVE" }.forEach { end(it) }
    }

    /** The therapist cancels a booked session (refunded). */
    fun therapistCancels(slotUuid: String) = synchronized(server) {
        bookings.filter { it.uuid == slotUuid && it.open && it.account != null }.forEach { cancel(it.account!!, it, "SESSION_CANCELLED_BY_THERAPIST") }
    }

    // The caller's account, its seeded bookings in, the sessions brought up to now
    private fun account(call: Call): Account = server.account(call).also {
        own(it)
        advance()
    }

    private fun therapist(uuid: String) = therapists[uuid] ?: throw ApiFailure(404, 404, "No such therapist")

    private fun now() = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS)

    // "Now" for the user: right after the session the user has running with the therapist, if any
    private fun nowFor(account: Account, therapist: Therapist) =
        sessions.find { it.booking.account == account && it.booking.therapist == therapist && it.status == "ACTIVE" }?.booking?.end ?: now()

    private val Booked.open get() = !cancelled

    private fun works(therapist: Therapist, at: LocalDateTime) =
        therapist.hours.any { at.dayOfWeek in it.days && at.toLocalTime().toSecondOfDay() / 60 in it.from until it.to } &&
            therapist.dayOffSpans.none { (from, to) -> !at.isBefore(from) && at.isBefore(to) }

    private fun busy(therapist: Therapist, from: LocalDateTime, to: LocalDateTime, except: Booked? = null) =
        bookings.any { it !== except && it.open && it.therapist == therapist && it.start < to && it.end > from }

    // The minutes from [start] the therapist works without a booking in between (at most MAX_FREE)
    private fun freeMinutes(therapist: Therapist, start: LocalDateTime): Int {
        var minutes = 0
        while (minutes < MAX_FREE && start.plusMinutes(minutes.toLong()).let { works(therapist, it) && !busy(therapist, it, it.plusMinutes(1)) }) minutes++
        return minutes
    }

    // The weekly slots of one session length within the working hours
    private fun containers(therapist: Therapist, period: Int) = therapist.hours.flatMap { hours ->
        hours.days.flatMap { day ->
            (hours.from..hours.to - period step period).map { start ->
                val end = start + period
                mapOf(
                    "uuid" to "${therapist.uuid}-${DAYS[day.ordinal]}-$start-$period", "startTime" to hhmm(start), "startDay" to DAYS[day.ordinal],
                    "endTime" to hhmm(end % MINUTES_A_DAY), "endDay" to DAYS[(if (end >= MINUTES_A_DAY) day.plus(1) else day).ordinal]
                )
            }
        }
    }

    /** A therapist's schedule from now on: slots, bookings (the user's BOOKED, others' STUBBED), day offs, the user's sessions. */
    private fun schedule(account: Account, therapist: Therapist): Map<String, Any?> {
        // From now: the app drops today's slots that start before the range's start time
        val from = now()
        val free = if (therapist.online) freeMinutes(therapist, nowFor(account, therapist)) else 0
        return mapOf(
            "singleSlots" to containers(therapist, therapist.period), "doubleSlots" to containers(therapist, therapist.doublePeriod),
            "occupiedSlots" to bookings.filter { it.open && it.therapist == therapist && it.end > from }.map { slot(it, account) },
            "startDateTime" to iso(from), "endDateTime" to iso(from.plusDays(DAYS_AHEAD - 1L)),
            "dayOffs" to therapist.dayOffs, "vacations" to emptyList<Any>(), "sessionPeriods" to listOf(therapist.period, therapist.doublePeriod),
            "sessionCount" to account.sessionCount, "timeoutBeforeBooking" to therapist.timeout,
            "availableNowTypes" to listOfNotNull("SINGLE".takeIf { free >= therapist.period }, "DOUBLE".takeIf { free >= therapist.doublePeriod }),
            "sessionPeriod" to therapist.period, "doubleSessionPeriod" to therapist.doublePeriod,
            "pricePerMin" to therapist.price, "fullPricePerMin" to therapist.price, "firstBook" to false, "discountPercentage" to 0
        )
    }

    /** The user's booked sessions not yet over, over the days they fall on. */
    private fun booked(account: Account): Map<String, Any?> {
        val own = own(account).filter { it.open && it.end > now() }
        val days = own.map { it.start.toLocalDate() } + now().toLocalDate()
        // A day more on each side: the app shifts the range and the slots into the device's zone
        return mapOf(
            "occupiedSlots" to own.map { slot(it, account) }, "sessionCount" to account.sessionCount,
            "startDateTime" to iso(days.min().minusDays(1).atStartOfDay()), "endDateTime" to iso(days.max().plusDays(1).atStartOfDay())
        )
    }

    /** POST therapists/schedule/now {profileUuid, type, count, dateTime}: count session lengths from dateTime (UTC) or now. */
    private fun book(account: Account, request: JsonObject): Map<String, Any?> {
        val therapist = therapist(request["profileUuid"].asString)
        val count = request["count"].asInt
        val asked = request["dateTime"]?.takeUnless { it.isJsonNull }?.asString?.let { LocalDateTime.parse(it) }
        val start = asked ?: nowFor(account, therapist)
        val minutes = count * therapist.period
        val end = start.plusMinutes(minutes.toLong())
        if (start.isBefore(now().truncatedTo(ChronoUnit.MINUTES)) || (0 until minutes).any { !works(therapist, start.plusMinutes(it.toLong())) }) {
            refuse(account, 9009, "The therapist doesn't work at that time")
        }
        if (busy(therapist, start, end)) refuse(account, 9010, "This time is already booked")
        val cost = minutes / 10
        if (account.sessionCount == 0) refuse(account, 9027, "No sessions left")
        if (account.sessionCount < cost) refuse(account, 9029, "Not enough sessions for this time")
        account.sessionCount -= cost
        val booking = Booked(UUID.randomUUID().toString(), therapist, account, start, end, cost).also { bookings.add(it) }
        note("session ${booking.uuid} of ${account.phone} booked with ${therapist.uuid} at ${iso(start)} for $minutes min")
        server.push(account, mapOf("type" to "SESSION_BOOKED", "data" to listOf(slot(booking, account))))
        pushCount(account)
        advance()
        return slot(booking, account)
    }

    private fun refuse(account: Account, status: Int, detail: String): Nothing {
        note("refused ${account.phone}: $status $detail")
        throw ApiFailure(400, status, detail)
    }

    private fun cancel(account: Account, booking: Booked, type: String) {
        booking.cancelled = true
        sessions.filter { it.booking === booking && it.status == "ACTIVE" }.forEach { end(it) }
        account.sessionCount += booking.paid
        note("session ${booking.uuid} of ${account.phone} cancelled")
        server.push(account, mapOf("type" to type, "data" to slot(booking, account)))
        pushCount(account)
    }

    /** PATCH chat-sessions/{uuid}/extend: the app sends the number of session lengths to add under the name "minutes". */
    private fun extend(account: Account, sessionUuid: String, count: Int): Map<String, Any?> {
        val session = sessions.find { it.uuid == sessionUuid && it.booking.account == account } ?: throw ApiFailure(404, 404, "No such session")
        val booking = session.booking
        val minutes = count * booking.therapist.period
        val until = booking.end.plusMinutes(minutes.toLong())
        if (session.status != "ACTIVE" || account.sessionCount < minutes / 10 || busy(booking.therapist, booking.end, until, booking) ||
            (0 until minutes).any { !works(booking.therapist, booking.end.plusMinutes(it.toLong())) }
        ) {
            refuse(account, 8027, "The session can't be extended")
        }
        account.sessionCount -= minutes / 10
        booking.end = until
        note("session ${booking.uuid} of ${account.phone} extended to ${iso(until)}")
        update(session)
        pushCount(account)
        return json(session)
    }

    // Sessions begin at their booking's start and end at its end
    private fun advance() {
        val now = now()
        bookings.filter { booking -> booking.open && booking.account != null && booking.start <= now && booking.end > now && sessions.none { it.booking === booking } }
            .forEach { begin(it) }
        sessions.filter { it.status == "ACTIVE" && it.booking.end <= now }.forEach { end(it) }
    }

    private fun begin(booking: Booked) {
        val account = booking.account!!
        val chat = server.ownChats(account).find { it.getAsJsonObject("expertProfile")["profileUuid"].asString == booking.therapist.uuid }
        val session = Session(UUID.randomUUID().toString(), booking, chat?.get("uuid")?.asString ?: "", "ACTIVE").also { sessions.add(it) }
        note("session ${booking.uuid} of ${account.phone} began")
        update(session)
        server.push(account, mapOf("type" to "SESSION_BEGIN", "data" to json(session)))
    }

    private fun end(session: Session) {
        val account = session.booking.account!!
        session.status = "CLOSED"
        if (session.booking.end.isAfter(now())) session.booking.end = now()
        note("session ${session.booking.uuid} of ${account.phone} ended")
        update(session)
        server.push(account, mapOf("type" to "SESSION_END", "data" to json(session)))
    }

    // The chat of the session shows it, and its therapist in session while it runs
    private fun update(session: Session) {
        val chat = server.ownChats(session.booking.account!!).find { it["uuid"].asString == session.chatUuid } ?: return
        chat.add("session", server.gson.toJsonTree(json(session)))
        chat.getAsJsonObject("expertProfile").addProperty("inSession", session.status == "ACTIVE")
    }

    private fun pushCount(account: Account) =
        server.push(account, mapOf("type" to "SESSION_COUNT", "count" to account.sessionCount, "amount" to account.amount))

    // The user's bookings, with the seeded ones copied in at the first call
    private fun own(account: Account): List<Booked> {
        if (seeded.add(account)) {
            seed.getAsJsonArray("bookedSlots").map { it.asJsonObject }.forEach {
                bookings.add(
                    Booked(it["uuid"].asString, therapist(it["therapist"].asString), account, LocalDateTime.parse(it["startDateTime"].asString), LocalDateTime.parse(it["endDateTime"].asString), 0)
                )
            }
        }
        return bookings.filter { it.account == account }
    }

    // An OccupiedSlotResponse: the user's own booking (BOOKED, CANCELED once cancelled) or another's (STUBBED)
    private fun slot(booking: Booked, account: Account) = mapOf(
        "uuid" to booking.uuid, "startDateTime" to iso(booking.start), "endDateTime" to iso(booking.end),
        "status" to if (booking.account != account) "STUBBED" else if (booking.cancelled) "CANCELED" else "BOOKED",
        "ownerUuid" to booking.therapist.uuid, "ownerImageUrl" to booking.therapist.imageUrl, "ownerFirstname" to booking.therapist.firstName
    )

    // A ChatSessionResponse
    private fun json(session: Session) = mapOf(
        "chatUuid" to session.chatUuid, "conversationUuid" to session.booking.uuid,
        "duration" to ChronoUnit.MINUTES.between(session.booking.start, session.booking.end), "startDate" to SESSION_DATE.format(session.booking.start),
        "status" to session.status, "stopDate" to SESSION_DATE.format(session.booking.end), "uuid" to session.uuid,
        "pricePerMin" to session.booking.therapist.price, "type" to "PAID"
    )

    private fun note(line: String) {
        server.log.add(line)
        println("[stand-in] $line")
    }

    private companion object {
        val DAYS = listOf("MO", "TU", "WE", "TH", "FR", "SA", "SU")
        const val MINUTES_A_DAY = 24 * 60
        const val DAYS_AHEAD = 14
        const val MAX_FREE = 4 * 60
        val SCHEDULE = Regex("therapists/([^/]+)/schedule")
        val EXTEND = Regex("chat-sessions/([^/]+)/extend")
        val SESSION_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+0000'")

        fun minutes(time: String) = time.substringBefore(':').toInt() * 60 + time.substringAfter(':').toInt()

        fun hhmm(minutes: Int) = "%02d:%02d".format(minutes / 60, minutes % 60)

        fun iso(time: LocalDateTime): String = time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
    }
}
