/*
 * Shows a therapist's bookable time slots as chips grouped by day, then opens a summary bottom
 * sheet where the user grows or shrinks a run of consecutive slots, sees the price and books. The
 * view model's availableSlots observer, registered in onStart and removed in onStop, rebuilds the
 * day list and picks a starting slot. The selectionLimit observer either loads the first page of
 * day rows or calls updateSummary. updateSummary builds or refreshes sheetDialog. days, daySlots,
 * slotByChipId and selectedSlots are shared across these steps, and sheetDialog being null or set
 * decides both whether chip taps count and whether updateSummary starts a new selection.
 */
package app.booking.sheet

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.Balance
import app.account.BalanceCurrency
import app.account.BalanceMinute
import app.booking.DayInfo
import app.booking.TimeSlot
import app.booking.slots
import app.chat.model.Session as UserSession
import app.coupon.Coupon
import app.coupon.DiscountType
import app.di.ServiceLocator
import app.model.BalanceType
import app.navigation.FragmentNavigator
import app.purchases.PurchasesDialog
import app.purchases.PurchasesFragment
import app.purchases.PriceFragment as PurchasesSheet
import app.util.applyStandardBottomSheet
import app.util.doOnTopInset
import extensions.dpToPx
import app.util.popBackStrict
import app.util.px
import app.util.setStatusBarColor
import app.util.showMessage
import extensions.viewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import net.zennorel.App
import net.zennorel.R
import net.zennorel.ui.coupons.CouponView
import net.zennorel.ui.main.MainActivity

/**
 * Runs in one of two DisplayMode layouts: FULLSCREEN, which shows every future day and is closed
 * by popping the back stack, or SHEET, which shows only the first future day and is closed as a
 * dialog.
 */
class BookingSlotSheet : BottomSheetDialogFragment() {
    companion object {
        /**
         * Fixed to Locale.US, so the marker is always AM or PM whatever the device language; for
         * example, 14:05 formats as "02:05 PM".
         */
        private val timeFormat = DateTimeFormatter.ofPattern("hh:mm a", Locale.US)

        /**
         * Percent coupons get a "%" suffix and other discount types use the raw number, so a 15
         * PERCENT coupon gives "15%". The value fills the holderCouponCollapsed template, a
         * private field that the companion can read.
         */
        fun formatCouponLabel(sheet: BookingSlotSheet, coupon: Coupon): String {
            val value =
                if (coupon.discountType == DiscountType.PERCENT) "${coupon.discount}%" else coupon.discount.toString()
            return sheet.holderCouponCollapsed.format(value)
        }

        /**
         * page is an index into days, not a page number: callers pass 0 or the adapter's item
         * count. Each call builds chips for at most two days starting there, records them in
         * daySlots and slotByChipId, and posts their insertion.
         */
        fun loadSlotsPage(sheet: BookingSlotSheet, page: Int) {
            // Scroll callbacks can fire many times in a row, so this flag stops a second build
            // from starting while one is in progress. The early exits below clear it again.
            if (sheet.loadingPage) return
            sheet.loadingPage = true

            // Clamps the two-day window to the list. With 5 days, page 4 gives end 5 and one day,
            // and page 5 gives an empty slice, which the empty check below turns into reachedEnd.
            val end = minOf(page + 2, sheet.days.size)
            // True only when page is past days.size, which slice could not handle.
            if (page > end) {
                sheet.reachedEnd = true
                sheet.loadingPage = false
                return
            }

            val newDays = sheet.days.slice(page until end)

            val dayList = newDays.map { (date, dayInfo) ->
                val slots = dayInfo.slots.filter { !it.isPast() }

                val chips = slots.map { slot ->
                    val layoutRes = if (slot.isNow) R.layout.item_slot_chip_now else R.layout.item_slot_chip
                    // The chip is inflated without a parent, so nothing is attached to a view at
                    // this point.
                    val chip = sheet.layoutInflater.inflate(layoutRes, null) as Chip

                    // The generated id is the key into slotByChipId. The adapter click callback,
                    // the selectionLimit observer and the chip-checking loops all map a chip back
                    // to its TimeSlot through this id.
                    val chipId = ViewCompat.generateViewId()
                    chip.id = chipId
                    chip.text = if (slot.isNow) sheet.nowText else timeFormat.format(slot.start)
                    if (slot.isNow) {
                        chip.setChipStartPadding(sheet.chipPadding)
                        chip.setChipEndPadding(sheet.chipPadding)
                    }
                    // Mirrors slot.selected, which selectFirstSlot sets, so the preselected slot
                    // shows as checked when its day is built.
                    chip.isChecked = slot.selected
                    sheet.slotByChipId[chipId] = slot

                    chip
                }

                BookingDay(date, chips)
            }

            if (dayList.isEmpty()) {
                sheet.reachedEnd = true
                sheet.loadingPage = false
                return
            }

            // daySlots is updated at once, but the adapter only receives the rows when the posted
            // task runs, so for a moment daySlots can be ahead of adapter.days.
            sheet.daySlots.addAll(dayList)
            // Posting defers the insert to the view's message queue, so it runs after the current
            // scroll callback returns rather than inside it.
            sheet.recyclerSlots.post(DayInsertTask(sheet, dayList, page, newDays))
        }

        /**
         * Keeps days from today onward that still have at least one slot not yet past. For
         * example, yesterday is dropped, and so is today if every slot has already started. The
         * order follows the map's iteration order.
         */
        fun filterFutureDays(availableSlots: Map<LocalDate, DayInfo>): ArrayList<Pair<LocalDate, DayInfo>> {
            val today = LocalDate.now()
            return availableSlots.toList().filterTo(ArrayList()) { (date, day) ->
                !date.isBefore(today) && day.slots.any { !it.isPast() }
            }
        }
    }

    private lateinit var nowText: String
    /**
     * Set once in onCreate from the length of the "now" label. Applied only to "now" chips.
     */
    private var chipPadding = 0f
    private lateinit var startNowSessionDesc: String
    private lateinit var startRegularSessionDesc: String
    private lateinit var extendSessionDesc: String
    private lateinit var holderSelectedMinutes: String
    private lateinit var holderSelectedSessions: String
    private lateinit var holderBalance: String
    private lateinit var holderDiscount: String
    private lateinit var buttonBookNowText: String
    private lateinit var buttonBookNowShortText: String
    private lateinit var buttonBookRegularText: String
    private lateinit var buttonExtendSessionText: String
    /**
     * Resolved color ints, not resource ids. They set the book button background: selected for
     * "now" and extension, unselected for regular bookings.
     */
    private var unselectedBackground = 0
    private var selectedBackground = 0
    /**
     * Ripples are kept as resource ids because they are passed to setRippleColorResource.
     */
    private val unselectedRipple = R.color.booking_regular_ripple
    private val selectedRipple = R.color.booking_accent_ripple
    /**
     * Assigned in onViewCreated. loadSlotsPage posts row insertions through it, so pages must not
     * be requested before the view exists.
     */
    lateinit var recyclerSlots: RecyclerView
    lateinit var overlay: View

    /**
     * Non-null only while the summary sheet is open. Chip taps are ignored while it is set, and
     * updateSummary uses it to choose between building a new sheet and refreshing the open one.
     */
    var sheetDialog: BottomSheetDialog? = null
    private lateinit var nowSlotBackground: ColorStateList
    private lateinit var disabledBackground: ColorStateList
    val viewModel: BookingViewModel by viewModels { viewModelFactory() }

    lateinit var navigator: FragmentNavigator
    lateinit var viewType: DisplayMode
    /**
     * Set in onCreate when both chat and session ids are passed. The selectionLimit observer turns
     * it off when the limit drops to zero and a slot is still selected.
     */
    var extendingSession = false
    private var priceColor = 0
    private lateinit var chooseTimeText: String
    private lateinit var holderCouponCollapsed: String
    lateinit var adapter: SlotAdapter

    var loadingPage = false
    /**
     * Stops the scroll listener from requesting pages. It is set when a request yields no days and
     * reset on every new availableSlots emission.
     */
    private var reachedEnd = false

    var selectedDate: LocalDate? = null
    private var selectedSlot: TimeSlot? = null

    /**
     * Lazy because requireContext only works once the fragment is attached. Uses "dd MMMM" in the
     * locale from the locale manager, for example "05 March".
     */
    private val dateFormatter: DateTimeFormatter by lazy {
        val app = requireContext().applicationContext as App
        DateTimeFormatter.ofPattern("dd MMMM", ServiceLocator.getLocaleManager().getLocale())
    }
    /**
     * Future days as (date, info) pairs in display order. In SHEET mode it holds only the first
     * one.
     */
    private val days = mutableListOf<Pair<LocalDate, DayInfo>>()
    /**
     * Day rows built so far, looked up by date when chips need to be checked or recolored. The
     * adapter keeps its own list in adapter.days.
     */
    val daySlots = mutableListOf<BookingDay>()
    val slotByChipId = mutableMapOf<Int, TimeSlot>()
    /**
     * The current run of consecutive slots, starting with the chosen slot; addSlotAfterLast
     * appends after it. The summary sheet's dismiss listener empties it.
     */
    val selectedSlots = ArrayList<TimeSlot>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing type falls back to FULLSCREEN. An unknown name makes valueOf throw.
        val type = requireArguments().getString("ARG_TYPE", "FULLSCREEN")
        viewType = DisplayMode.valueOf(type)

        // Destination defaults to FROM_CALENDAR when the argument is absent.
        viewModel.bindRequest(
            requireArguments().getString("ARG_UUID"),
            Destination.valueOf(requireArguments().getString("ARG_DESTINATION") ?: "FROM_CALENDAR")
        )

        val chatUuid = requireArguments().getString("ARG_CHAT_UUID")
        val sessionUuid = requireArguments().getString("ARG_SESSION_UUID")
        // Bundle.getFloat returns 0 when the key is missing, which is the case whenever no chat
        // session was passed.
        val sessionPrice = requireArguments().getFloat("ARG_SESSION_PRICE")

        // Extension mode needs both ids. The non-null assertions below rely on this check.
        extendingSession = chatUuid != null && sessionUuid != null
        if (extendingSession) {
            viewModel.bindExtend(chatUuid!!, sessionUuid!!, sessionPrice)
        }

        unselectedBackground = ContextCompat.getColor(requireContext(), R.color.booking_regular)
        selectedBackground = ContextCompat.getColor(requireContext(), R.color.booking_accent)

        nowText = getString(R.string.slot_now)
        // A "now" label longer than three characters gets 8.5 as padding, otherwise 16, passed
        // through px.
        val py: Number = if (nowText.length > 3) 8.5 else 16
        chipPadding = py.px

        startNowSessionDesc = getString(R.string.start_now_session_description)
        startRegularSessionDesc = getString(R.string.start_regular_session_description)
        extendSessionDesc = getString(R.string.extend_session_description)
        holderSelectedMinutes = getString(R.string.holder_selected_minutes)
        holderSelectedSessions = getString(R.string.holder_selected_sessions)
        holderBalance = getString(R.string.holder_balance)
        holderDiscount = getString(R.string.holder_discount)
        buttonBookNowText = getString(R.string.button_book_now)
        buttonBookNowShortText = getString(R.string.button_book_now_short)
        buttonBookRegularText = getString(R.string.button_book_regular)
        buttonExtendSessionText = getString(R.string.button_extend_session)
        holderCouponCollapsed = getString(R.string.holder_coupon_collapsed)

        // getColorStateList returns a nullable value, so the assertion requires both color
        // resources to exist.
        nowSlotBackground = ContextCompat.getColorStateList(requireContext(), R.color.slot_chip_now)!!
        disabledBackground = ContextCompat.getColorStateList(requireContext(), R.color.slot_chip_disabled)!!
        priceColor = ContextCompat.getColor(requireContext(), R.color.booking_price)

        chooseTimeText = getString(R.string.button_choose_time)

        // Requests slots starting from today. The result arrives through availableSlots, which is
        // observed in onStart.
        viewModel.loadSlots(LocalDate.now())
    }

    /**
     * In SHEET mode the dialog opens fully expanded and gets the shared bottom-sheet styling.
     * FULLSCREEN keeps the default dialog. The cast holds because BottomSheetDialogFragment
     * creates a BottomSheetDialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        if (viewType == DisplayMode.SHEET) {
            dialog.setOnShowListener {
                (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            (dialog as BottomSheetDialog).applyStandardBottomSheet()
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // FULLSCREEN and SHEET inflate different layouts, so later lookups such as button_close or
        // text_balance may return null in one of them.
        val layoutRes = if (viewType == DisplayMode.FULLSCREEN) R.layout.booking_slot_fullscreen
        else R.layout.booking_slot_sheet
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onDestroyView() {
        // The scroll listener is a field that outlives the view, so it is detached here before the
        // RecyclerView goes away.
        recyclerSlots.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Registered in onStart and removed in onStop, so each restart attaches exactly one
        // observer to the view lifecycle.
        viewModel.availableSlots.observe(viewLifecycleOwner) { availableSlots ->
            daySlots.clear()
            slotByChipId.clear()
            days.clear()

            val now = filterFutureDays(availableSlots)
            // With no future slots the user gets a message and the fragment closes. Execution
            // still continues below, and with days empty selectFirstSlot returns without selecting
            // anything.
            if (now.isEmpty()) {
                val msg = getString(R.string.no_free_slots)
                showMessage(msg)
                dismissSheet()
            } else if (viewType != DisplayMode.FULLSCREEN) {
                val (date, day) = now.first()
                selectedSlot = day.slots.firstOrNull { it.isNow }
                selectedDate = date
                days.add(now.first())
            } else {
                days.addAll(now)
            }

            // Lets the scroll listener request pages again for the new data.
            reachedEnd = false
            val items = adapter.days
            // Empties the adapter's own list so rows from the previous data set do not remain.
            // notifyDataSetChanged is used because every row is removed.
            if (items.isNotEmpty()) {
                items.clear()
                adapter.notifyDataSetChanged()
            }

            // Extension mode replaces any choice above with a synthetic "now" slot lasting
            // extensionMinutes with an empty uuid. For example, at 10:40 with 30 minutes it covers
            // 10:40 to 11:10 today.
            if (extendingSession) {
                val start = LocalTime.now()
                val end = start.plusMinutes(viewModel.extensionMinutes.toLong())
                selectedSlot = TimeSlot(uuid = "", startTime = start, endTime = end, isOccupied = false, now = true)
                selectedDate = LocalDate.now()
            }

            val slot = selectedSlot
            if (slot != null) {
                viewModel.selectSlot(selectedDate!!, slot)
            } else {
                selectFirstSlot()
            }
        }
    }

    /**
     * Dismissing the summary sheet runs its dismiss listener, which clears the selection. Purchase
     * dialogs opened through the navigator are closed too. The slot observer is removed to pair
     * with its registration in onStart.
     */
    override fun onStop() {
        sheetDialog?.dismiss()
        navigator.dismissDialog(PurchasesSheet::class.java, true)
        navigator.dismissDialog(PurchasesFragment::class.java, true)
        navigator.dismissDialog(PurchasesDialog::class.java, true)
        viewModel.availableSlots.removeObservers(viewLifecycleOwner)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be hosted by MainActivity, whose navigator onStop and orderEvent use.
        val activity = requireActivity() as MainActivity
        this.navigator = activity.fragmentNavigator

        overlay = view.findViewById(R.id.overlay)
        recyclerSlots = view.findViewById(R.id.recycler_slots)
        adapter = SlotAdapter().apply {
            // Stable ids let the adapter keep rows matched when days are inserted or refreshed.
            setHasStableIds(true)
            // Receives the row's date and the tapped chip's id. Taps on ids not in slotByChipId,
            // and any tap while the summary sheet is open, are ignored. Otherwise the overlay
            // covers the list and the slot goes to the view model.
            onDayClicked = { parent, adapterId ->
                val slot = slotByChipId[adapterId]
                if (slot != null) {
                    if (sheetDialog == null) {
                        overlay.visibility = View.VISIBLE
                        selectedDate = parent
                        viewModel.selectSlot(parent, slot)
                    }
                }
            }
        }
        recyclerSlots.adapter = adapter
        recyclerSlots.layoutManager = LinearLayoutManager(requireContext())
        recyclerSlots.addOnScrollListener(scrollListener)
        // No item animations, so refreshDay updates rows without animating them.
        recyclerSlots.itemAnimator = null

        if (viewType == DisplayMode.FULLSCREEN) {
            view.findViewById<ImageView>(R.id.button_close).setOnClickListener {
                dismissSheet()
            }
            val color = ContextCompat.getColor(requireContext(), R.color.purchases_sheet_background)
            setStatusBarColor(color)
            // Pushes the root view below the status bar by using the top inset as its top margin,
            // keeping the other margins. This is skipped while the view has no layout params.
            doOnTopInset { top ->
                if (view.layoutParams != null) {
                    val params = view.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(params.leftMargin, top, params.rightMargin, params.bottomMargin)
                    view.layoutParams = params
                }
            }
            view.findViewById<TextView>(R.id.text_therapist_name).text =
                requireArguments().getString("ARG_NAME")
            Glide.with(requireContext()).load(requireArguments().getString("ARG_IMAGE"))
                .apply(RequestOptions.circleCropTransform()).error(R.drawable.ic_avatar_placeholder)
                .into(view.findViewById<ImageView>(R.id.image_therapist_avatar))
        }

        // Only some layouts contain a back button, hence the safe call.
        requireView().findViewById<View>(R.id.button_back)?.setOnClickListener {
            dismissSheet()
        }

        // Error payloads are either literal text or a string resource id. Any other type throws
        // through error.
        viewModel.errorEvent.observe(viewLifecycleOwner) { event ->
            event.handle {
                val resolvedText = when (it) {
                    is String -> it
                    is Int -> getString(it)
                    else -> error("Unsupported Action")
                }

                showMessage(resolvedText)
            }
        }

        viewModel.warningEvent.observe(viewLifecycleOwner) { event ->
            event.handle {
                val resolvedText = when (it) {
                    is String -> it
                    is Int -> getString(it)
                    else -> error("Unsupported Action")
                }

                showMessage(resolvedText)
            }
        }

        // FULLSCREEN shows the balance in the fragment's own view. SHEET shows it only inside the
        // summary sheet, so updates that arrive while the sheet is closed are not shown.
        viewModel.balance.observe(viewLifecycleOwner) { balance ->
            if (viewType == DisplayMode.FULLSCREEN) {
                requireView().findViewById<TextView>(R.id.text_balance)?.text =
                    formatBalance(balance)
            } else {
                sheetDialog?.let {
                    it.findViewById<TextView>(R.id.text_balance)?.text = formatBalance(balance)
                }
            }
        }

        // Targets the same view as the balance observer. The discount line is hidden when there is
        // no discount or the value is null.
        viewModel.discount.observe(viewLifecycleOwner) {
            val discount = if (viewType == DisplayMode.FULLSCREEN) {
                requireView().findViewById<TextView>(R.id.text_discount)
            } else {
                sheetDialog?.findViewById<TextView>(R.id.text_discount)
            }

            if (it != null && it.hasDiscount) {
                discount?.text = holderDiscount.format(it.percent)
                discount?.visibility = View.VISIBLE
            } else {
                discount?.visibility = View.GONE
            }
        }

        // Payment and purchase events only carry text. Any other payload throws.
        viewModel.paymentEvent.observe(viewLifecycleOwner) { event ->
            event.handle {
                when (it) {
                    is String -> showMessage(it)
                    else -> error("Unsupported Action")
                }
            }
        }

        viewModel.purchaseEvent.observe(viewLifecycleOwner) { event ->
            event.handle {
                when (it) {
                    is String -> showMessage(it)
                    else -> error("Unsupported Action")
                }
            }
        }

        viewModel.loadingEvent.observe(viewLifecycleOwner) { event ->
            event.handle { loading ->
                view.findViewById<View>(R.id.profile_loading)?.visibility =
                    if (loading) View.VISIBLE else View.GONE
            }
        }

        viewModel.closeEvent.observe(viewLifecycleOwner) { event ->
            event.handle {
                dismissSheet()
            }
        }

        viewModel.orderEvent.observe(viewLifecycleOwner) { event ->
            event.handle {
                // Hands the order payload to the navigator to open the price dialog.
                navigator.showPriceDialog(it)
            }
        }

        // The limit decides what to show. With a slot selected and a positive limit it opens or
        // refreshes the summary. With a slot selected but a limit of zero it drops extension mode
        // and falls back to the first slot. With no rows built yet it loads the first page.
        // Otherwise it summarises the first checked chip on the selected date.
        viewModel.selectionLimit.observe(viewLifecycleOwner) {
            if (selectedSlot != null && it > 0) {
                updateSummary(selectedDate!!, selectedSlot!!)
            } else if (selectedSlot != null) {
                if (extendingSession) {
                    extendingSession = false
                }
                selectedSlot = null
                selectFirstSlot()
            } else if (daySlots.isEmpty()) {
                loadSlotsPage(this, 0)
            } else if (selectedDate != null) {
                // Searches the adapter's list rather than daySlots, so only rows already inserted
                // are considered.
                val slots = adapter.days.firstOrNull {
                    it.date == selectedDate!!
                }?.slots ?: emptyList()
                val selectedSlots = slots.asSequence().filter {
                    it.isChecked
                }.mapNotNull {
                    // Chips whose ids are not registered are dropped instead of failing.
                    slotByChipId[it.id]
                }.toList()
                if (selectedSlots.isNotEmpty()) {
                    updateSummary(selectedDate!!, selectedSlots.first())
                }
            }
        }

        viewModel.sessionEvent.observe(viewLifecycleOwner) { event ->
            event.handle {
                SessionResultAction(this)(it)
            }
        }

        viewModel.alertEvent.observe(viewLifecycleOwner) { event ->
            event.handle {
                showMessage(it)
            }
        }

        viewModel.noticeEvent.observe(viewLifecycleOwner) { event ->
            event.handle {
                showMessage(it)
            }
        }

        // The join-queue button is optional in the layout. It is disabled once queueEvent reports
        // that the user has joined.
        val joinQueueButton = view.findViewById<View>(R.id.button_join_queue)
        joinQueueButton?.setOnClickListener {
            viewModel.joinQueue()
        }

        viewModel.queueEvent.observe(viewLifecycleOwner) { event ->
            event.handle { joined ->
                joinQueueButton?.isEnabled = !joined
            }
        }

        val couponView = view.findViewById<CouponView>(R.id.coupon_view)
        val couponChip = view.findViewById<TextView>(R.id.text_chip_coupon)
        if (couponChip != null) {
            val shapeBuilder = ShapeAppearanceModel.builder()
            // Gives the coupon label a 6 dp rounded background.
            shapeBuilder.setAllCornerSizes(dpToPx(6).toFloat())
            val shape = shapeBuilder.build()
            ViewCompat.setBackground(couponChip, MaterialShapeDrawable(shape))
        }

        // Closing an expanded coupon records the closure in couponStore and shrinks it to the
        // chip. Other states are left alone.
        couponView?.onClosed = {
            val state = viewModel.couponState.value
            if (state is CouponStateExpanded) {
                val coupon = state.coupon
                viewModel.couponStore.markClosed(coupon)
                viewModel.couponState.value = CouponStateCollapsed(coupon)
            }
        }

        // An expired coupon is removed entirely, and the null state hides all coupon views.
        couponView?.onExpired = {
            viewModel.couponState.value = null
        }

        val couponLayout = view.findViewById<View>(R.id.coupon_wrapper)
        // Null hides the wrapper and both coupon views. Collapsed shows only the chip, and
        // expanded shows only the full view. PlaceholderState shows the wrapper but leaves the
        // inner views as they were.
        viewModel.couponState.observe(viewLifecycleOwner) { state ->
            if (state == null) {
                couponLayout?.visibility = View.GONE
                couponView?.visibility = View.GONE
                couponChip?.visibility = View.GONE
            } else {
                couponLayout?.visibility = View.VISIBLE
                when (state) {
                    is CouponStateCollapsed -> {
                        couponView?.bind(state.coupon, true)
                        couponChip?.text = formatCouponLabel(this, state.coupon)
                        couponView?.visibility = View.GONE
                        couponChip?.visibility = View.VISIBLE
                    }

                    is CouponStateExpanded -> {
                        couponView?.bind(state.coupon, true)
                        couponChip?.text = formatCouponLabel(this, state.coupon)
                        couponView?.visibility = View.VISIBLE
                        couponChip?.visibility = View.GONE
                    }

                    PlaceholderState -> Unit
                }
            }
        }
    }

    /**
     * Picks the first not-yet-past slot of the first day and marks it selected, so its chip
     * appears checked when built. Does nothing when days is empty or every slot has passed.
     */
    private fun selectFirstSlot() {
        val (date, day) = days.firstOrNull() ?: return
        val slot = day.slots.firstOrNull {
            !it.isPast()
        }
        slot?.selected = true
        if (slot != null) {
            viewModel.selectSlot(date, slot)
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only reacts when the list cannot scroll further down and more days may exist.
            if (!recyclerView.canScrollVertically(1) && !reachedEnd) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // Loads more only when the visible items reach the last item. The item count is
                // passed as the index into days of the next day to build.
                if (firstVisibleItemPosition + visibleItemCount >= totalItemCount) {
                    loadSlotsPage(this@BookingSlotSheet, totalItemCount)
                }
            }
        }
    }

    /**
     * Extends the selection by one slot placed right after the last selected one. selectedSlots
     * must not be empty, because last() throws on an empty list.
     */
    fun addSlotAfterLast() {
        val latestSlot = selectedSlots.last()
        val endOffset = viewModel.slotMinutes(latestSlot)
        // The new slot has the same length as the last one. For example, 10:00 to 10:30 with 30
        // minutes gives 10:30 to 11:00, and 23:30 to 00:00 gives 00:00 to 00:30. LocalTime wraps
        // at midnight, which the date check below detects.
        val newEndTime = latestSlot.end.plusMinutes(endOffset.toLong())

        // A synthetic, unoccupied slot with an empty uuid. Its date is filled in once it is known.
        val endSlot = TimeSlot("", latestSlot.end, newEndTime, false)
        selectedSlots.add(endSlot)

        // An end before the previous end means the new slot runs past midnight
        val date = if (endSlot.end.isBefore(latestSlot.end)) latestSlot.date!!.plusDays(1)
        else latestSlot.date!!

        // Null when that day's row has not been built, in which case no chip is checked.
        val day = daySlots.firstOrNull {
            it.date == date
        }
        day?.slots?.forEach {
            slotByChipId[it.id]?.let { s ->
                if (newEndTime.isAfter(s.start) && newEndTime <= s.end) {
                    // A run that began with a "now" slot keeps the "now" coloring on the chips it
                    // extends over.
                    if (selectedSlots.first().isNow) {
                        it.setChipBackgroundColor(nowSlotBackground)
                    }
                    it.isChecked = true
                    adapter.refreshDay(day)
                }
            }
        }

        endSlot.date = date
        // Both shown callers run while sheetDialog is set, so updateSummary takes its refresh
        // branch and does not append endSlot a second time.
        updateSummary(date, endSlot)
    }

    /**
     * The first call, made with no sheet open, starts the selection with slot. Later calls only
     * recompute totals and refresh the open sheet's texts and button states.
     */
    fun updateSummary(date: LocalDate, slot: TimeSlot) {
        if (sheetDialog == null) {
            slot.date = date
            selectedSlots.add(slot)
        }

        // Total minutes across the run. For example, two 30-minute slots give 60.
        val totalMinutes = selectedSlots.sumOf {
            viewModel.slotMinutes(it)
        }

        val minutesText = holderSelectedMinutes.format(totalMinutes)
        // Without a profile the balance is treated as minutes.
        val type = viewModel.profile?.balanceType ?: BalanceType.MINUTE

        // Minute balances show the minute total. Currency balances show rate times minutes, using
        // the session price while extending. For example, a rate of 2 over 60 minutes formats 120.
        val balanceText = if (type == BalanceType.MINUTE) {
            minutesText
        } else {
            holderBalance.format(
                (if (extendingSession) viewModel.sessionPrice else viewModel.pricePerMinute) * totalMinutes
            )
        }

        val discount = viewModel.discount.value
        // The discount amount, which buildButtonText shows struck through, is the discount's
        // per-minute price times the total. It is absent when there is no discount.
        val discountTag = discount?.takeIf { it.hasDiscount }?.let {
            holderBalance.format(it.pricePerMinute * totalMinutes)
        }

        val currentDialog = sheetDialog
        if (currentDialog == null) {
            val contentView = View.inflate(context, R.layout.booking_summary_sheet, null)

            // Captured once when the sheet is built. It decides the short "now" label, the back
            // button, the dim level and whether hiding the sheet closes the whole fragment.
            val empty = daySlots.isEmpty()
            // Assigned before any nested call, so addSlotAfterLast and the add and remove buttons
            // below see an open sheet.
            sheetDialog = BottomSheetDialog(requireContext(), R.style.BookingSummarySheetDialog)
            val button = contentView.findViewById<MaterialButton>(R.id.primary_button_book)
            val description = contentView.findViewById<TextView>(R.id.text_description)
            contentView.findViewById<TextView>(R.id.text_selected_slots).text =
                holderSelectedSessions.format(minutesText)

            // Extension, "now" and regular bookings each get their own colors, description and
            // label. Extension never shows a discount.
            if (extendingSession) {
                button.setBackgroundColor(selectedBackground)
                button.setRippleColorResource(selectedRipple)
                description.text = extendSessionDesc
                button.text = buttonExtendSessionText.buildButtonText(balanceText, null)
            } else if (slot.isNow) {
                button.setBackgroundColor(selectedBackground)
                button.setRippleColorResource(selectedRipple)
                description.text = startNowSessionDesc
                button.text = if (empty) {
                    buttonBookNowShortText.buildButtonText(balanceText, discountTag)
                } else {
                    buttonBookNowText.buildButtonText(balanceText, discountTag)
                }
            } else {
                button.setBackgroundColor(unselectedBackground)
                button.setRippleColorResource(unselectedRipple)
                description.typeface = Typeface.DEFAULT

                val fullDate = startRegularSessionDesc.format(
                    timeFormat.format(slot.start), dateFormatter.format(date)
                )

                val spanned = SpannableStringBuilder(fullDate).apply {
                    // Bolds the description from its start up to the first comma.
                    setSpan(StyleSpan(Typeface.BOLD), 0, indexOf(","), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                description.text = spanned
                button.text = buttonBookRegularText.buildButtonText(balanceText, discountTag)
            }

            contentView.findViewById<View>(R.id.button_remove_slot).apply {
                // At least one slot always stays selected. Removing one drops the last and
                // refreshes the totals.
                isEnabled = selectedSlots.size > 1
                setOnClickListener {
                    if (selectedSlots.size > 1) {
                        selectedSlots.removeAt(selectedSlots.lastIndex)
                        updateSummary(selectedDate!!, selectedSlots.last())
                    }
                }
            }

            contentView.findViewById<View>(R.id.button_add_slot).apply {
                // Adding is allowed only while the run is shorter than the view model's limit.
                isEnabled = selectedSlots.size < selectionLimit
                setOnClickListener {
                    if (selectedSlots.size < selectionLimit) {
                        addSlotAfterLast()
                    }
                }
            }

            button.setOnClickListener(ActionClickListener(this, 0, date))

            val chooseTimeButton = contentView.findViewById<Button>(R.id.button_choose_time)
            val optionsLayout = contentView.findViewById<ViewGroup>(R.id.layout_options)
            val discountText = contentView.findViewById<TextView>(R.id.text_discount)
            // Discount, balance and the choose-time option appear only in SHEET mode. FULLSCREEN
            // hides them because its own view shows balance and discount.
            if (viewType == DisplayMode.SHEET) {
                if (discount != null && discount.hasDiscount) {
                    discountText.text = holderDiscount.format(discount.percent)
                    discountText.visibility = View.VISIBLE
                } else {
                    discountText.visibility = View.GONE
                }

                viewModel.balance.value?.let {
                    contentView.findViewById<TextView>(R.id.text_balance).text = formatBalance(it)
                }

                if (extendingSession) {
                    chooseTimeButton.visibility = View.GONE
                }

                // Only checked when no day rows were built.
                if (empty) {
                    val availableSlots = viewModel.availableSlots.value ?: emptyMap()
                    val futureSlots = filterFutureDays(availableSlots)
                    // A single day offering only "now" slots leaves nothing else to choose
                    if (futureSlots.size == 1 && futureSlots.first().second.slots.all { it.isNow }) {
                        chooseTimeButton.visibility = View.GONE
                    } else {
                        chooseTimeButton.text = chooseTimeText
                    }
                }

                // Choosing another time just closes the summary and returns to the slot list.
                chooseTimeButton.setOnClickListener {
                    sheetDialog?.dismiss()
                }
            } else {
                discountText.visibility = View.GONE
                chooseTimeButton.visibility = View.GONE
                optionsLayout.visibility = View.GONE
            }

            val backButton = contentView.findViewById<View>(R.id.button_back)
            if (empty) {
                backButton.visibility = View.VISIBLE
                backButton.setOnClickListener {
                    sheetDialog?.dismiss()
                }
            }

            val dialog = sheetDialog!!
            dialog.setContentView(contentView)
            // Resets the selection so the next updateSummary call starts a new run. The overlay is
            // hidden here only when no rows were built.
            dialog.setOnDismissListener {
                sheetDialog = null
                selectedSlots.clear()
                if (empty) {
                    overlay.visibility = View.GONE
                }
            }
            dialog.setOnShowListener {
                dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            // With no rows behind it, hiding the summary sheet closes the whole fragment.
            dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (empty && newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismissSheet()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
            })
            dialog.show()

            if (!empty) {
                // A light dim when the slot list stays visible behind the sheet.
                sheetDialog?.window?.setDimAmount(0.2f)
            }

            // For a "now" start, checks and recolors the chip whose range holds the slot's end.
            if (slot.isNow) {
                val day = daySlots.firstOrNull {
                    it.date == date
                }
                day?.slots?.forEach {
                    slotByChipId[it.id]?.let { s ->
                        if (slot.end.isAfter(s.start) && slot.end <= s.end) {
                            it.setChipBackgroundColor(nowSlotBackground)
                            it.isChecked = true
                            adapter.refreshDay(day)
                        }
                    }
                }
            }

            // Preselects a second slot when not extending, at least two slots are available and
            // the limit allows two.
            if (!extendingSession && viewModel.availableSlotCount(extendingSession) >= 2 && selectionLimit >= 2) {
                addSlotAfterLast()
            }
        } else {
            // Refresh path: re-enables the add and remove buttons for the new count and relabels
            // the button, using the "now" label if any slot in the run is a "now" slot.
            currentDialog.apply {
                val textSelectedSlots = findViewById<TextView>(R.id.text_selected_slots)
                val buttonPrimary = findViewById<MaterialButton>(R.id.primary_button_book)
                findViewById<View>(R.id.button_remove_slot)?.isEnabled = selectedSlots.size > 1
                findViewById<View>(R.id.button_add_slot)?.isEnabled = selectedSlots.size < selectionLimit
                textSelectedSlots?.text = holderSelectedSessions.format(minutesText)
                if (extendingSession) {
                    buttonPrimary?.text = buttonExtendSessionText.buildButtonText(balanceText, null)
                } else if (selectedSlots.any { it.isNow }) {
                    buttonPrimary?.text = if (daySlots.isEmpty()) {
                        buttonBookNowShortText.buildButtonText(balanceText, discountTag)
                    } else {
                        buttonBookNowText.buildButtonText(balanceText, discountTag)
                    }
                } else {
                    buttonPrimary?.text = buttonBookRegularText.buildButtonText(balanceText, discountTag)
                }
            }
        }
    }

    /**
     * FULLSCREEN lives on the back stack and is popped. SHEET is a dialog, and
     * dismissAllowingStateLoss also works after state has been saved.
     */
    fun dismissSheet() {
        if (viewType == DisplayMode.FULLSCREEN) {
            popBackStrict()
        } else {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Minute balances use the plural resource with the count as both quantity and argument.
     * Currency balances use the holderBalance template.
     */
    private fun formatBalance(balance: Balance): String {
        return when (balance) {
            is BalanceMinute -> {
                resources.getQuantityString(
                    R.plurals.booking_balance_minutes,
                    balance.count,
                    balance.count
                )
            }

            is BalanceCurrency -> {
                holderBalance.format(balance.amount)
            }
        }
    }

    /**
     * Zero until the view model has emitted a limit.
     */
    private val selectionLimit: Int
        get() = viewModel.selectionLimit.value ?: 0

    /**
     * Builds "PREFIX • [DISCOUNT ]BALANCE" in upper case, with the bullet in the price color and
     * any discount colored and struck through. For example, "book" with "30 min" gives "BOOK • 30
     * MIN", with the bullet at index 5.
     */
    private fun String.buildButtonText(balanceText: String, discountText: String?): SpannableString {
        val prefix = this.uppercase()
        val allocationText = balanceText.uppercase()
        val suffix = discountText?.uppercase()

        val fullText = if (suffix != null) {
            "$prefix • $suffix $allocationText"
        } else {
            "$prefix • $allocationText"
        }

        val spannable = SpannableString(fullText)
        val bulletStart = fullText.indexOf("•")
        val bulletEnd = bulletStart + 1

        spannable.setSpan(
            ForegroundColorSpan(priceColor),
            bulletStart,
            bulletEnd,
            0
        )

        if (suffix != null) {
            // indexOf finds the first occurrence of the discount text, which comes before the
            // balance in the built string.
            val discountStart = fullText.indexOf(suffix)
            val discountEnd = discountStart + suffix.length

            spannable.setSpan(
                ForegroundColorSpan(priceColor),
                discountStart,
                discountEnd,
                0
            )

            spannable.setSpan(
                StrikethroughSpan(),
                discountStart,
                discountEnd,
                0
            )
        }

        return spannable
    }

    // The background a checked regular (not "now") chip returns to when the selection is reset.
    val regularSlotBackground: ColorStateList get() = disabledBackground

    /**
     * Packs the fragment's arguments. The chat-session keys are set only when a session is given,
     * and onCreate uses their presence to switch into extension mode.
     */
    class Factory {
        companion object {
            @JvmStatic
            fun newInstance(
                therapistUuid: String,
                therapistName: String,
                therapistImage: String?,
                date: LocalDate,
                destination: Destination,
                chatSession: UserSession?,
                viewType: DisplayMode,
                requestKey: String?
            ): BookingSlotSheet {
                val args = Bundle().apply {
                    putString("ARG_UUID", therapistUuid)
                    putString("ARG_NAME", therapistName)
                    putString("ARG_IMAGE", therapistImage)
                    // LocalDate is Serializable, so it can be stored this way.
                    putSerializable("ARG_DATE", date)
                    putString("ARG_DESTINATION", destination.name)
                    if (chatSession != null) {
                        putString("ARG_CHAT_UUID", chatSession.chatUuid)
                        putString("ARG_SESSION_UUID", chatSession.uuid)
                        putFloat("ARG_SESSION_PRICE", chatSession.price)
                    }
                    putString("ARG_TYPE", viewType.name)
                    putString("ARG_REQUEST_KEY", requestKey)
                }
                return BookingSlotSheet().apply {
                    arguments = args
                }
            }

            /**
             * Same as newInstance with other parameter names, and the arguments are passed through
             * in the same order.
             */
            @JvmStatic
            fun create(
                profileUuid: String,
                therapistDisplayName: String,
                imageProfileUrl: String?,
                selectedDate: LocalDate,
                destination: Destination,
                session: UserSession?,
                displayMode: DisplayMode,
                tag: String?
            ) = newInstance(
                profileUuid, therapistDisplayName, imageProfileUrl, selectedDate, destination, session, displayMode, tag
            )
        }
    }
}
