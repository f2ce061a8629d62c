/*
 * Holds the booking sheet's state and work: loading the month schedule, rate and coupon, keeping
 * the user's balance current, and turning a slot selection into a booking, an extension or a price
 * prompt. The sheet observes the LiveData fields, many of which are also exposed under alias
 * getters below. The profile is fetched once and cached in userProfile, and its balanceType
 * decides whether a balance is stored as minutes or as currency. This happens both after a balance
 * fetch and on each socket push. loadSchedule fills slotLength and peakRate, which
 * affordableSlotCount divides by and calculatePrice multiplies by, so it should complete before
 * either is used.
 */
package app.booking.sheet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.Balance
import app.account.BalanceCurrency
import app.account.BalanceMinute
import app.resend.GetBalanceUseCase
import app.booking.DayInfo
import app.booking.DiscountData
import app.booking.SessionCount
import app.booking.TimeSlot
import calendar.BookSlotUseCase
import calendar.CalendarUseCase
import calendar.IntervalRepositoryHolder
import app.chat.model.Session
import discounts.SetCouponVisibilityUseCase
import app.di.Result
import events.SendEventUseCase
import app.tasks.postStringLiveData
import app.model.BalanceType
import app.model.UserProfile
import profile.GetProfileUseCase
import app.chat3.ExtendSessionUseCase
import socket.ListenToSocketUseCase
import app.util.Event
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit.MINUTES
import java.util.ArrayList
import net.zennorel.R

class BookingViewModel(
    private val calendarUseCase: CalendarUseCase,
    val bookSlotUseCase: BookSlotUseCase,
    private val listenToSocketUseCase: ListenToSocketUseCase,
    val sendEventUseCase: SendEventUseCase,
    val intervalRepositoryHolder: IntervalRepositoryHolder,
    val extendSessionUseCase: ExtendSessionUseCase,
    private val getProfileUseCase: GetProfileUseCase,
    private val balanceUseCase: GetBalanceUseCase,
    private val setCouponVisibilityUseCase: SetCouponVisibilityUseCase
) : ViewModel() {

    /**
     * Receives a failed calendar load's exception message through postStringLiveData, and is read
     * by the sheet as errorEvent.
     */
    val errorMessage = MutableLiveData<Event<String>>()
    /**
     * Every post here is turned by warningEvent into the error_booking string resource.
     */
    val bookSlotEvent = MutableLiveData<Event<Unit>>()

    /**
     * Replaced as a whole on each successful loadSchedule, keyed by day.
     */
    val scheduleByDate = MutableLiveData<Map<LocalDate, DayInfo>>()

    val maxSlotCount = MutableLiveData<Int>()

    /**
     * Set by validateSelection when the selection is larger than the balance covers, carrying the
     * off-peak price of the selection.
     */
    val priceUpdate = MutableLiveData<Event<Float>>()

    val navigationEvent = MutableLiveData<Event<Session>>()

    val loadingState = MutableLiveData<Event<Boolean>>()

    /**
     * Starts as the uuid given to bindRequest, and after a successful load it is replaced by the
     * therapist uuid the calendar returns.
     */
    var bookingId: String? = null

    /**
     * Null when the calendar has no coupon, CouponStateCollapsed when the coupon is hidden, and
     * CouponStateExpanded otherwise.
     */
    val checkoutState = MutableLiveData<CouponState>()

    /**
     * Null until the first successful profile fetch; while it is null, no balance is ever posted.
     */
    var userProfile: UserProfile? = null

    val balance = MutableLiveData<Balance>()

    val showSlotsEvent = MutableLiveData<Event<Unit>>()

    var bookingSession: Destination? = null

    val slotPrice = MutableLiveData<DiscountData>()

    val refreshEvent = MutableLiveData<Event<Unit>>()

    val bookSuccessEvent = MutableLiveData<Event<Unit>>()

    val couponAppliedEvent = MutableLiveData<Event<Unit>>()

    /**
     * Session length in minutes, taken from the calendar. It is 0 until a load succeeds, and
     * affordableSlotCount divides an Int by it for minute balances, where a 0 would throw.
     */
    var slotLength: Int = 0

    /**
     * Rate chosen wherever isOffPeak is true, as it always is in validateSelection.
     */
    var offPeakRate: Float = 0F

    /**
     * Taken from the calendar's pricePerMinute; it is also the only rate exposed as
     * pricePerMinute.
     */
    var peakRate: Float = 0F

    val navigateBackEvent = MutableLiveData<Event<Unit>>()

    val showBalanceEvent = MutableLiveData<Event<Unit>>()

    var notes: String? = null

    /**
     * Set by submitBooking; while it is true, further submitBooking calls return at once.
     */
    var isBookingInProgress: Boolean = false

    var locale: String? = null

    var chatId: String? = null

    var requestId: String? = null

    val slotOccupiedEvent = MutableLiveData<Event<Unit>>()

    val noTimeEvent = MutableLiveData<Event<Unit>>()

    /**
     * The price passed to bindExtend.
     */
    var sessionPrice: Float = 0F

    // The booking sheet reads these under its own names.
    val errorEvent: LiveData<out Event<Any>> get() = errorMessage
    val loadingEvent get() = loadingState
    val closeEvent get() = navigateBackEvent
    val availableSlots get() = scheduleByDate
    val selectionLimit get() = maxSlotCount
    val couponState get() = checkoutState
    val couponStore get() = setCouponVisibilityUseCase
    val discount get() = slotPrice
    val profile get() = userProfile
    val pricePerMinute get() = peakRate
    val sessionEvent get() = navigationEvent
    // An extension lasts one session length.
    val extensionMinutes get() = slotLength

    /**
     * Stores the therapist uuid, which may be null, for the next loadSchedule, along with where
     * the booking leads.
     */
    fun bindRequest(therapistUuid: String?, destination: Destination) {
        bookingId = therapistUuid
        bookingSession = destination
    }

    // Extending needs the chat and the session; the session's price is kept for the summary.
    fun bindExtend(chatUuid: String, sessionUuid: String, price: Float) {
        chatId = chatUuid
        requestId = sessionUuid
        sessionPrice = price
    }

    // The month calendar holds every day, so any date loads the same schedule.
    fun loadSlots(date: LocalDate) = loadSchedule()

    fun reload() = loadSchedule()

    fun bookSession(date: LocalDate, selectedSlots: ArrayList<TimeSlot>) = submitBooking(date, selectedSlots)

    /**
     * An extension goes through validateSelection, so it may open the price prompt instead of
     * extending.
     */
    fun extendSession(selectedSlots: ArrayList<TimeSlot>) = validateSelection(selectedSlots)

    fun slotMinutes(slot: TimeSlot) = Companion.slotMinutes(slot)

    fun selectSlot(date: LocalDate, timeSlot: TimeSlot) = bookSlot(date, timeSlot)

    fun availableSlotCount(isOffPeak: Boolean) = affordableSlotCount(isOffPeak)

    /**
     * The socket collection runs in viewModelScope, so it lasts until the ViewModel is cleared.
     */
    init {
        // Balance updates pushed over the socket
        viewModelScope.launch {
            listenToSocketUseCase.events().collect {
                // Only SessionCount events are handled, and all other socket events are ignored.
                if(it is SessionCount) {
                    when(val balance = balance.value) {
                        is BalanceMinute -> {
                            // Compares the new count with the stored one before replacing it. For
                            // example, a stored 30 and a pushed 60 make change true, so
                            // couponAppliedEvent fires.
                            val change = balance.count < it.count
                            // The new value's kind follows the profile's balanceType, not the kind
                            // that was stored, and nothing is posted while the profile is null.
                            userProfile?.let { profile ->
                                if(profile.balanceType == BalanceType.MINUTE) {
                                    this@BookingViewModel.balance.postValue(BalanceMinute(it.count))
                                } else {
                                    this@BookingViewModel.balance.postValue(BalanceCurrency(it.amount))
                                }
                            }
                            if(change) {
                                couponAppliedEvent.postValue(Event(Unit))
                            }
                        }
                        is BalanceCurrency -> {
                            // Here the comparison is on the currency amount, not the count.
                            val change = balance.amount < it.amount
                            userProfile?.let { profile ->
                                if(profile.balanceType == BalanceType.MINUTE) {
                                    this@BookingViewModel.balance.postValue(BalanceMinute(it.count))
                                } else {
                                    this@BookingViewModel.balance.postValue(BalanceCurrency(it.amount))
                                }
                            }
                            if(change) {
                                couponAppliedEvent.postValue(Event(Unit))
                            }
                        }
                        else -> {
                            // With no stored balance yet there is nothing to compare, so no
                            // couponAppliedEvent is fired.
                            userProfile?.let { profile ->
                                if(profile.balanceType == BalanceType.MINUTE) {
                                    this@BookingViewModel.balance.postValue(BalanceMinute(it.count))
                                } else {
                                    this@BookingViewModel.balance.postValue(BalanceCurrency(it.amount))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * If the profile is cached, this only refreshes the balance. Otherwise it fetches the profile
     * and, on success, caches it and shows the balance. A failure leaves userProfile null and
     * posts nothing.
     */
    suspend fun ensureProfileLoaded() {
        if (userProfile != null) {
            showBalance()
            return
        }
        val resultProfile =
            getProfileUseCase.getProfile()
        if(resultProfile is Result.Success) {
            userProfile = resultProfile.data
            showBalance()
        }
    }

    fun loadSchedule() {
        // Uses value, not postValue, so loadSchedule must be called on the main thread; the
        // matching false is posted after either result.
        loadingState.value = Event(true)
        viewModelScope.launch {
            ensureProfileLoaded()
            val result =
                calendarUseCase.getMonthCalendar(bookingId)
            if (result is Result.Success) {
                val timeSlotsMonth =
                    result.data
                // These fields are plain vars written here, before the schedule post is delivered
                // on the main thread.
                slotLength = timeSlotsMonth.sessionDuration
                peakRate = timeSlotsMonth.pricePerMinute
                scheduleByDate.postValue(timeSlotsMonth.slotsMap)
                bookingId = timeSlotsMonth.therapistUuid
                slotPrice.postValue(
                    when {
                        // The discount is shown only for currency balances; a minute balance or a
                        // missing profile posts null.
                        userProfile?.balanceType == BalanceType.CURRENCY -> {
                            timeSlotsMonth.discountData
                        }
                        else -> null
                    }
                )
                checkoutState.postValue(
                    timeSlotsMonth.coupon?.let {
                        if(it.hidden) {
                            CouponStateCollapsed(it)
                        } else {
                            CouponStateExpanded(it)
                        }
                    }
                )
            } else (result as? Result.Failure)?.let {
                it.exception.message?.let {
                    postStringLiveData(it, errorMessage)
                }
                // A failed load also fires bookSuccessEvent, whether or not the exception had a
                // message.
                bookSuccessEvent.postValue(Event(Unit))
            }
            loadingState.postValue(Event(false))
        }
    }

    /**
     * For a minute balance this is count divided by slotLength, for example 95 / 30 = 3. For
     * currency it is amount / (slotLength × rate), for example 100 / (30 × 2.0) ≈ 1.67, which
     * becomes 1. A Float rate of 0 gives Infinity, and toInt turns that into Int.MAX_VALUE. With
     * no balance the result is 0.
     */
    fun affordableSlotCount(isOffPeak: Boolean): Int {
        return when(val balance = balance.value) {
            is BalanceMinute -> balance.count/ slotLength
            is BalanceCurrency -> (
                    balance.amount / (
                            slotLength * when {
                                isOffPeak -> offPeakRate
                                else -> peakRate
                            }
                    )).toInt()
            else -> 0
        }
    }

    /**
     * The flag is set before launching, so a second tap in the same frame is ignored.
     */
    fun submitBooking(selectedDate: LocalDate, selectedSlots: ArrayList<TimeSlot>) {
        if(isBookingInProgress) return
        isBookingInProgress = true
        viewModelScope.launch {
            onBookClickedCoroutine(selectedSlots, selectedDate)
        }
    }

    /**
     * Uses the off-peak count. For example, 4 selected slots against an affordable 3 post the
     * price of the 4 slots, and 3 or fewer go straight to the extension.
     */
    fun validateSelection(selectedSlots: ArrayList<TimeSlot>) {
        val slotLimit = affordableSlotCount(true)
        when {
            selectedSlots.size > slotLimit -> {
                priceUpdate.value = Event(calculatePrice(selectedSlots, true))
            }
            else -> {
                viewModelScope.launch {
                    extendSessionLambda(selectedSlots)
                }
            }
        }
    }

    /**
     * Sums each slot's minutes and multiplies by one rate. For example, two 30-minute slots at 1.5
     * give 90.0.
     */
    fun calculatePrice(timeSlots: List<TimeSlot>, isOffPeak: Boolean): Float {
        val rate = when {
            isOffPeak -> offPeakRate
            else -> peakRate
        }
        return timeSlots.sumBy {
            slotMinutes(it)
        }*rate
    }

    fun bookSlot(date: LocalDate, timeSlot: TimeSlot) {
        viewModelScope.launch {
            getAvailableIntervalForTime(timeSlot, date)
        }
    }

    /**
     * Posts only when the balance fetch succeeds and the profile is cached; the profile's
     * balanceType picks minutes or currency.
     */
    private suspend fun showBalance() {
        val balance = balanceUseCase.getBalance()
        if(balance is Result.Success) {
            userProfile?.let {
                balance.data.let {
                    if(userProfile?.balanceType == BalanceType.MINUTE) {
                        this@BookingViewModel.balance.postValue(BalanceMinute(balance.data.count))
                    } else {
                        this@BookingViewModel.balance.postValue(BalanceCurrency(balance.data.amount))
                    }
                }
            }
        }
    }

    companion object {

        /**
         * An end before the start counts as crossing midnight. For example, 23:30–00:30 gives 29
         * (truncated up to LocalTime.MAX) + 1 + 30 = 60. Equal start and end give 0.
         */
        fun slotMinutes(slot: TimeSlot): Int {
            return when {
                // Slots that end after midnight wrap around the day
                slot.endTime.isBefore(slot.startTime) -> {
                    (MINUTES.between(slot.startTime, LocalTime.MAX)+1) + MINUTES.between(LocalTime.MIN,
                        slot.endTime
                    )
                }
                else -> {
                    // A same-day slot such as 09:00–09:45 gives 45.
                    MINUTES.between(slot.startTime, slot.endTime)
                }
            }.toInt()
        }

    }

    // Booking failures that have a fixed message, handed to the sheet as string resources.
    val warningEvent: LiveData<Event<Any>> = MediatorLiveData<Event<Any>>().apply {
        addSource(slotOccupiedEvent) { value = Event(R.string.error_booking) }
        addSource(noTimeEvent) { value = Event(R.string.error_booking_notice) }
        // An extension the server refuses
        addSource(bookSlotEvent) { value = Event(R.string.error_booking) }
    }

    // Messages of the payment and purchase steps and of the queue; nothing in the booking chain
    // posts them yet.
    val paymentEvent = MutableLiveData<Event<Any>>()
    val purchaseEvent = MutableLiveData<Event<Any>>()
    val alertEvent = MutableLiveData<Event<String>>()
    val noticeEvent = MutableLiveData<Event<String>>()
    val queueEvent = MutableLiveData<Event<Boolean>>()

    // Too little balance publishes the price the price dialog opens with.
    val orderEvent get() = priceUpdate

    /**
     * Sets value directly, so it must be called on the main thread.
     */
    fun joinQueue() {
        queueEvent.value = Event(true)
    }

}
