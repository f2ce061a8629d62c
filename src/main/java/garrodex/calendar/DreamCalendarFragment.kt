/*
 * Shows a month calendar covering the last twelve months and the current one, which can fold into
 * a week strip, and a bottom sheet that lists dreams, all fed by GarrodexViewModel.
 * refreshDreamsForDate writes the chosen date into the view model, and its selectedDreams and
 * dreamCountsByDate drive the list and the day dots. Scrolling to the end of the list asks for the
 * next page. When the view is destroyed, the list position and the sheet state are kept in fields,
 * and the next onViewCreated restores them instead of requesting the date's dreams again.
 */
package garrodex.calendar

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.click.AnimationUpdateDispatcher
import app.ui.base.BaseFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.ViewContainer
import com.kizitonwose.calendar.view.WeekCalendarView
import extensions.MessageUtils
import extensions.viewModelFactory
import net.zennorel.R
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * The dream journal: a month calendar that folds into a week strip, and the dreams of the selected
 * day (or all dreams in week mode) in a bottom sheet.
 */
class DreamCalendarFragment : BaseFragment() {

    companion object {
        /**
         * Full month name followed by the four-digit year, formatted in the device's default
         * locale.
         */
        val MONTH_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM yyyy")
        /**
         * The day without padding followed by the month name, used in the dreams heading.
         */
        val MONTH_DAY_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM")
    }

    /**
     * Scoped to this fragment, so the view model survives its view being recreated from the back
     * stack.
     */
    val viewModel: GarrodexViewModel by viewModels(
        factoryProducer = { viewModelFactory(this) }
    )

    /**
     * These views are bound in onViewCreated; touching any of them before then throws.
     */
    lateinit var calendar: CalendarView
    lateinit var calendarWeekly: WeekCalendarView
    lateinit var recyclerDreams: RecyclerView
    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    lateinit var buttonCalendarMode: ImageView
    lateinit var monthlyViews: View
    lateinit var textDateDreams: TextView
    private lateinit var textTitleMonth: TextView

    /**
     * animateCalendarMode reads this flag as the mode to enter, so it must already hold the new
     * mode when that call is made.
     */
    var isWeekMode = false
    /**
     * Lives on the fragment, not the view, so a return from the back stack keeps the chosen day;
     * it starts as today.
     */
    var currentDate: LocalDate = LocalDate.now()
    val selectedDate: LocalDate
        get() = currentDate

    /** The list position and sheet state kept while the view is gone (back stack). */
    var recyclerSavedState: Parcelable? = null
    /**
     * Copied from the sheet behavior in onDestroyView and put back by restoreViewState.
     */
    private var sheetState = BottomSheetBehavior.STATE_COLLAPSED

    /**
     * One adapter for the fragment's whole life; its dreams list is refilled on every
     * selectedDreams change.
     */
    private val adapter = DreamListAdapter()

    val holderDateDreams: String by lazy { getString(R.string.dreams_of_date) }
    /**
     * These drawables are created on first use, which needs an attached context.
     */
    val collapseIcon = lazy { ContextCompat.getDrawable(requireContext(), R.drawable.ic_calendar_collapse) }
    private val expandIcon = lazy { ContextCompat.getDrawable(requireContext(), R.drawable.ic_calendar_expand) }
    /**
     * Both are built once by roundedDrawable: 10 dp corners tinted with the given colour.
     */
    val selectedBackgroundDrawable: Lazy<Drawable> = lazy { roundedDrawable(R.color.dayTextColor) }
    val dreamDotDrawable: Lazy<Drawable> = lazy { roundedDrawable(R.color.lightTextColor) }

    /** Loads the next page once the list can scroll no further down. */
    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // dy > 0 ignores upward scrolls and passes with no movement; canScrollVertically(1)
            // being false means the bottom has been reached.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                viewModel.loadDreams()
            }
        }
    }

    private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Once the sheet is fully open, nested scrolling lets the list scroll inside it.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                recyclerDreams.isNestedScrollingEnabled = true
            }
            updateTitleVisibility(newState)
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    override fun shouldShowBottomNav() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_dream_calendar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        calendar = view.findViewById(R.id.calendar)
        calendarWeekly = view.findViewById(R.id.calendarWeekly)
        recyclerDreams = view.findViewById(R.id.recyclerDreams)
        buttonCalendarMode = view.findViewById(R.id.buttonCalendarMode)
        monthlyViews = view.findViewById(R.id.monthlyViews)
        textDateDreams = view.findViewById(R.id.textDateDreams)
        textTitleMonth = view.findViewById(R.id.textTitleMonth)
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.layoutDreams))
        bottomSheetBehavior.addBottomSheetCallback(sheetCallback)

        // Back pops this screen through MessageUtils, which only schedules the pop.
        view.findViewById<View>(R.id.back_button).setOnClickListener { MessageUtils.closeScreen(this) }
        view.findViewById<View>(R.id.buttonNextMonth).setOnClickListener(DreamFragmentClickListener(this, 1))
        view.findViewById<View>(R.id.textAllDreams).setOnClickListener(DreamFragmentClickListener(this, 0))
        view.findViewById<View>(R.id.sheetHandle).setOnClickListener(app.click.ClickActionDispatcher(6, this))
        view.findViewById<View>(R.id.buttonAddDream).setOnClickListener(SheetClickListener(this, 1))
        buttonCalendarMode.setOnClickListener(ToggleClickListener(this, 0))
        buttonCalendarMode.setImageDrawable(collapseIcon.value)

        val sheetHeader = view.findViewById<View>(R.id.layoutSheetHeader)
        view.addOnLayoutChangeListener(BottomSheetLayoutListener(this, view.findViewById<Barrier>(R.id.barrier), sheetHeader))
        recyclerDreams.setOnTouchListener(SheetTouchListener(recyclerDreams, this, recyclerDreams))

        // A row tap opens the dream's detail; the interpret action opens the same screen with true
        // as its second argument.
        adapter.onItemClick = { navigator().showDreamDetail(it.id, false) }
        adapter.onInterpretClick = { navigator().showDreamDetail(it.id, true) }
        recyclerDreams.adapter = adapter
        // Added once here; the latestDream observer below detaches it for a programmatic jump.
        recyclerDreams.addOnScrollListener(scrollListener)

        // Both calendars span the same range, from twelve months back to the end of the current
        // month, with weeks starting on Monday.
        val currentMonth = YearMonth.now()
        calendar.dayBinder = DreamMonthDayBinder(this)
        calendar.monthHeaderBinder = DaysOfWeekBinder(this)
        calendar.monthScrollListener = MonthTitleUpdater(this)
        calendar.setup(currentMonth.minusMonths(12), currentMonth, DayOfWeek.MONDAY)
        // Scrolls to the month of the kept date, which is today on first creation.
        calendar.scrollToMonth(YearMonth.from(selectedDate))
        calendarWeekly.dayBinder = DreamWeekDayBinder(this)
        calendarWeekly.addOnScrollListener(CalendarScrollListener(this))
        calendarWeekly.setup(currentMonth.minusMonths(12).atDay(1), currentMonth.atEndOfMonth(), DayOfWeek.MONDAY)
        calendarWeekly.scrollToWeek(selectedDate)
        setTitleMonth(MONTH_FORMAT.format(selectedDate))

        // Copies into the adapter's own list; notifyDataSetChanged rebinds every row, since no
        // diff is computed.
        viewModel.selectedDreams.observe(viewLifecycleOwner) { dreams ->
            adapter.dreams.clear()
            adapter.dreams.addAll(dreams)
            adapter.notifyDataSetChanged()
        }
        // bindDay reads the counts from the view model, so both calendars are redrawn in full
        // whenever the counts change.
        viewModel.dreamCountsByDate.observe(viewLifecycleOwner) {
            calendar.notifyCalendarChanged()
            calendarWeekly.notifyCalendarChanged()
        }
        // Event.handle makes each error and each limit message act only once, even when LiveData
        // delivers the last value again to the observer of a recreated view.
        viewModel.errorMessage.observe(viewLifecycleOwner) { it.handle(ErrorMessageShower(this)) }
        viewModel.dreamLimitReached.observe(viewLifecycleOwner) { it.handle(DateSelectionHandler(this)) }
        // Looks up the latest dream in the loaded list; when it is absent, indexOfFirst gives -1
        // and nothing scrolls.
        viewModel.latestDream.observe(viewLifecycleOwner) { dream ->
            val position = adapter.dreams.indexOfFirst { it.id == dream?.id }
            if (position >= 0) {
                // Paging is detached before the jump, so landing on the last row does not count as
                // reaching the end and request another page.
                recyclerDreams.removeOnScrollListener(scrollListener)
                recyclerDreams.scrollToPosition(position)
                recyclerDreams.post(ScrollToItemRunnable(this, position))
            }
        }

        // A saved list state means the view is being rebuilt from the back stack while the view
        // model still holds the dreams. Restoring is posted so it runs after the first layout,
        // when the calendars can scroll.
        if (recyclerSavedState != null) {
            view.post { restoreViewState() }
        } else {
            refreshDreamsForDate()
        }
    }

    override fun onDestroyView() {
        // Saved in fields because they outlive the view; onViewCreated checks recyclerSavedState
        // to choose between restoring and reloading.
        recyclerSavedState = recyclerDreams.layoutManager?.onSaveInstanceState()
        sheetState = bottomSheetBehavior.state
        super.onDestroyView()
    }

    /** Back from another screen: the sheet, the calendar mode and the list come back as left. */
    private fun restoreViewState() {
        // The sheet state comes back first, then the calendar mode, since a rebuilt view does not
        // keep the mode that isWeekMode remembers.
        bottomSheetBehavior.state = sheetState
        if (isWeekMode) {
            buttonCalendarMode.setImageDrawable(expandIcon.value)
            textDateDreams.visibility = View.GONE
            calendar.visibility = View.GONE
            calendarWeekly.visibility = View.VISIBLE
            calendarWeekly.scrollToWeek(selectedDate)
        } else {
            calendar.scrollToDate(selectedDate)
            textDateDreams.text = String.format(holderDateDreams, MONTH_DAY_FORMAT.format(selectedDate))
        }
        updateTitleVisibility(sheetState)
        // Puts the list back at the scroll position saved in onDestroyView.
        recyclerDreams.layoutManager?.onRestoreInstanceState(recyclerSavedState)
    }

    fun setSelectedDate(date: LocalDate) {
        // Both the old day and the new day are rebound in both calendars, so the old selection
        // background clears and the new one appears; other days are left alone.
        val oldDate = currentDate
        currentDate = date
        calendar.notifyDateChanged(oldDate)
        calendar.notifyDateChanged(date)
        calendarWeekly.notifyDateChanged(oldDate)
        calendarWeekly.notifyDateChanged(date)
    }

    /** Shows the dreams of the selected date under its heading. */
    fun refreshDreamsForDate() {
        // This only writes the date into the view model; the list itself changes through the
        // selectedDreams observer.
        viewModel.selectedDate.value = selectedDate
        // The heading is the string resource with the date, formatted by MONTH_DAY_FORMAT, put in
        // place of its placeholder.
        textDateDreams.text = String.format(holderDateDreams, MONTH_DAY_FORMAT.format(selectedDate))
    }

    fun setTitleMonth(title: String) {
        textTitleMonth.text = title
    }

    /** The month title stays hidden while the sheet covers the month calendar. */
    fun updateTitleVisibility(state: Int) {
        // Hidden only in month mode with the sheet fully expanded. INVISIBLE keeps the space, so
        // the layout does not shift.
        monthlyViews.visibility =
            if (isWeekMode || state != BottomSheetBehavior.STATE_EXPANDED) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Folds the month calendar to the height of one week (week mode) or unfolds it again; the
     * listeners swap the two calendars at the start or end.
     */
    fun animateCalendarMode() {
        // Uses the strip's height once it is laid out; before that, when the height is 0, it uses
        // a sixth of the month calendar, e.g. 80 for 480 px.
        val weekHeight = calendarWeekly.height.takeIf { it > 0 } ?: (calendar.height / 6)
        // Measured again with no height limit, so the full month height is known even while the
        // view is currently folded.
        calendar.measure(
            View.MeasureSpec.makeMeasureSpec(calendar.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val monthHeight = calendar.measuredHeight
        // Animates toward the mode in isWeekMode: from month height down to week height when
        // entering week mode, back up otherwise.
        val animator = if (isWeekMode) ValueAnimator.ofInt(monthHeight, weekHeight) else ValueAnimator.ofInt(weekHeight, monthHeight)
        buttonCalendarMode.setImageDrawable(if (isWeekMode) expandIcon.value else collapseIcon.value)
        textDateDreams.visibility = if (isWeekMode) View.GONE else View.VISIBLE
        calendar.notifyCalendarChanged()
        animator.addUpdateListener(AnimationUpdateDispatcher(2, this))
        animator.addListener(CalendarVisibilityListener(this))
        animator.addListener(CalendarAnimatorListener(this))
        animator.duration = 250
        animator.start()
    }

    /**
     * Binds one day of either calendar: its number, the weekday letter where there is room, the
     * dream dots and the selection background.
     */
    fun bindDay(
        day: LocalDate,
        isValidDay: Boolean,
        textDay: TextView,
        textPeriod: TextView?,
        textCount: TextView,
        layoutDay: View,
        drawable: Drawable
    ) {
        textDay.text = day.dayOfMonth.toString()
        // The first letter of the English enum name, e.g. M for MONDAY, whatever the device
        // language.
        textPeriod?.text = day.dayOfWeek.name.first().toString()
        // A day with no entry, or counts not yet loaded, counts as 0.
        val dreamCount = viewModel.dreamCountsByDate.value?.get(day) ?: 0
        // INVISIBLE keeps the dot's space, so day cells stay aligned; days passed as invalid never
        // show dots.
        textCount.visibility = if (isValidDay && dreamCount > 0) View.VISIBLE else View.INVISIBLE
        // One dot for a single dream and two for any larger count.
        textCount.text = if (dreamCount > 1) "••" else "•"
        // Order matters: invalid or future days are grey even when selected, the selected day is
        // white, and any other day uses the primary colour.
        val colorRes = when {
            !isValidDay || day.isAfter(LocalDate.now()) -> R.color.lightTextColor
            day == selectedDate -> android.R.color.white
            else -> R.color.textColorPrimary
        }
        textDay.setTextColor(ContextCompat.getColor(requireContext(), colorRes))
        // Only a valid selected day gets the background; every other cell clears it, since
        // calendar cells are reused.
        layoutDay.background = if (isValidDay && day == selectedDate) drawable else null
    }

    private fun roundedDrawable(colorRes: Int): Drawable {
        // The corner size is 10 dp in pixels, e.g. 27.5 at density 2.75.
        val shapeModel = ShapeAppearanceModel().toBuilder()
            .setAllCornerSizes(resources.displayMetrics.density * 10)
            .build()
        return MaterialShapeDrawable(shapeModel).apply {
            setTint(ContextCompat.getColor(requireContext(), colorRes))
        }
    }

    /** A day of the month calendar; a click selects it (ViewClickListener kind 8). */
    class DayViewHolder(view: View, fragment: DreamCalendarFragment) : ViewContainer(view) {
        /**
         * lateinit: reading either of these before it is set throws.
         */
        lateinit var date: LocalDate
        lateinit var position: DayPosition
        val textDayOfMonth: TextView = view.findViewById(R.id.textDayOfMonth)
        val textCount: TextView = view.findViewById(R.id.textCount)
        val layoutDay: View = view.findViewById(R.id.layoutDay)

        init {
            // Uses a different ViewClickListener class from the week strip's day.
            view.setOnClickListener(app.booking.sheet.ViewClickListener(this, 8, fragment))
        }
    }

    /** A day of the week strip; a click selects it (ViewClickListener kind 7). */
    class WeekDayViewHolder(view: View, fragment: DreamCalendarFragment) : ViewContainer(view) {
        lateinit var date: LocalDate
        /**
         * False until set; isSelectable simply reports this value.
         */
        var isRangeDate = false
        val isSelectable: Boolean
            get() = isRangeDate
        val textDayOfMonth: TextView = view.findViewById(R.id.textDayOfMonth)
        val textSecondary: TextView = view.findViewById(R.id.textSecondary)
        val textCount: TextView = view.findViewById(R.id.textCount)
        val layoutDay: View = view.findViewById(R.id.layoutDay)

        init {
            // Uses a different ViewClickListener class from the month day's.
            view.setOnClickListener(app.chat.ViewClickListener(this, 7, fragment))
        }
    }
}
