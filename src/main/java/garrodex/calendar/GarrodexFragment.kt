/*
 * Shows a one-week calendar strip and a text field where the user writes a dream for the selected
 * day and submits it for interpretation. onCreate reads the start date and per-day dream counts
 * packed by newInstance. onViewCreated wires the views, the calendar (given this fragment through
 * CalendarDayBinder and CalendarScrollListener2) and an observer on interpretationResult. The
 * create button launches addDreamJob in the view model's scope; the observer shows progress on
 * idle, re-enables the button with a message on error and opens the dream detail on success.
 * selectedDate is shared by the submit and day-click paths.
 */
package garrodex.calendar

import net.zennorel.R
import extensions.viewModelFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import app.ui.base.BaseFragment
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.kizitonwose.calendar.core.WeekDay
import com.kizitonwose.calendar.core.atStartOfMonth
import com.kizitonwose.calendar.view.DaySize
import com.kizitonwose.calendar.view.WeekCalendarView
import extensions.BottomSheetUtils
import extensions.MessageUtils
import kotlinx.coroutines.launch
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.HashMap
import java.util.Locale

class GarrodexFragment : BaseFragment() {

    companion object {
        /**
         * Locale.US gives English month names whatever the device locale; the header shows only
         * the month name.
         */
        val MONTH_FORMATTER = DateTimeFormatter.ofPattern("MMMM", Locale.US)

        /**
         * The counts go in as a HashMap, the type onCreate casts them back to.
         */
        fun newInstance(date: LocalDate, dreamCounts: Map<LocalDate, Int>) = GarrodexFragment().apply {
            arguments = bundleOf("ARG_DATE" to date, "ARG_DREAM_COUNTS" to HashMap(dreamCounts))
        }
    }

    val viewModel: AddDreamViewModel by viewModels(
        factoryProducer = { viewModelFactory(this) }
    )

    private lateinit var textDate: TextView
    /**
     * Assigned in onViewCreated, so onDayClicked or any other access before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var calendar: WeekCalendarView

    fun setDateText(value: String) {
        textDate.text = value

    }

    /**
     * Starts as today, but onCreate replaces it with the argument date before any view exists.
     */
    var selectedDate: LocalDate = LocalDate.now()
    /**
     * Dream count per date, replaced in onCreate with the counts from the arguments.
     */
    var dayWithDream: Map<LocalDate, Int> = mapOf()
    override fun isHeaderVisible() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header = view.findViewById<View>(R.id.header)
        header.visibility = if (MessageUtils.shouldHideHeader(this)) View.INVISIBLE else View.VISIBLE
        val toolbar = view.findViewById<View>(R.id.toolbar)
        calendar = view.findViewById(R.id.weekCalendarView)
        textDate = view.findViewById(R.id.tvDate)
        val editText = view.findViewById<TextInputEditText>(R.id.editText)
        val editTextLayout = view.findViewById<TextInputLayout>(R.id.edit_text_layout)
        val buttonCreate = view.findViewById<Button>(R.id.buttonCreate)
        val progressBar = view.findViewById<View>(R.id.progressImage)

        // The job runs in the view model's scope rather than the fragment's, so it keeps running
        // across configuration changes; the date and text are read at the moment of the tap.
        buttonCreate.setOnClickListener {
            viewModel.viewModelScope.launch {
                addDreamJob(viewModel, selectedDate, editText.text.toString())
            }
        }

        editTextLayout.typeface = Typeface.DEFAULT_BOLD

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            MessageUtils.navigateBack(this)
        }

        // Применяем инсеты
        MessageUtils.applyTopInset(this) { top ->
            val params = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            // Keeps the other margins and replaces only the top one with the inset; reassigning
            // layoutParams makes the toolbar lay out again.
            params.setMargins(params.leftMargin, top, params.rightMargin, params.bottomMargin)
            toolbar.layoutParams = params
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank or whitespace-only text keeps the create button disabled.
                buttonCreate.isEnabled = s.toString().isNotBlank()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        calendar.scrollPaged = false

        val todayColor = ContextCompat.getColor(requireContext(), R.color.dayTextColor)
        val notHasDreamColor = ContextCompat.getColor(requireContext(), R.color.textColorPrimary)
        val textLightColor = ContextCompat.getColor(requireContext(), R.color.lightTextColor)
        val selectedTextColor = Color.parseColor("#D8F2F3")
        // A 10 dp corner radius, converted to pixels, for the tinted background passed to the day
        // binder.
        val shapeModel = ShapeAppearanceModel().toBuilder()
            .setAllCornerSizes(BottomSheetUtils.dpToPx(10).toFloat())
            .build()
        val drawableSelected = MaterialShapeDrawable(shapeModel)
        drawableSelected.setTint(textLightColor)

        calendar.daySize = DaySize.SeventhWidth

        calendar.dayBinder = (
            CalendarDayBinder(this, drawableSelected, selectedTextColor, textLightColor, todayColor, notHasDreamColor)
        )

        calendar.addOnScrollListener(CalendarScrollListener2(this))

        val currentMonth = YearMonth.now()
        // The range runs from the first day of the month six months back to the last day of the
        // current month; in July that is 1 January to 31 July.
        val startMonth = currentMonth.minusMonths(6)
        val endMonth = currentMonth.atEndOfMonth()

        calendar.setup(startMonth.atStartOfMonth(), endMonth, DayOfWeek.MONDAY)
        calendar.scrollToWeek(selectedDate)

        // The header shows the month of the selected date, not necessarily the current one.
        setDateText(MONTH_FORMATTER.format(selectedDate))

        viewModel.interpretationResult.observe(viewLifecycleOwner) { interpretationResult ->
            when (interpretationResult) {
                is StateError -> {
                    MessageUtils.showMessage(
                        this,
                        interpretationResult.message ?: getString(R.string.alert_description),
                    )
                    // Re-enabled so the user can submit again after the error.
                    buttonCreate.isEnabled = true
                    progressBar.visibility = View.GONE
                }
                // StateIdle is posted at the start of each request, so here it means in progress;
                // the bar is hidden again only on error, since success navigates away.
                StateIdle -> {
                    progressBar.visibility = View.VISIBLE
                }
                is StateSuccess -> {
                    MessageUtils.hideKeyboard(this)
                    navigator.showDreamDetail(interpretationResult.value, false)
                }
                else -> {}
            }
        }
    }

    /**
     * Moves the selection to the tapped day; both days are redrawn so the old one loses its
     * background.
     */
    fun onDayClicked(day: WeekDay) {
        val oldDate = selectedDate
        selectedDate = day.date
        calendar.notifyDateChanged(oldDate)
        calendar.notifyDateChanged(day.date)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_garrodex, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are required: requireArguments throws without a bundle, and the casts
        // throw if a key is missing or has another type, so the fragment must be built with
        // newInstance.
        selectedDate = requireArguments().getSerializable("ARG_DATE") as LocalDate
        // Because of type erasure the cast checks only that the value is a HashMap, not its key
        // and value types.
        dayWithDream = requireArguments().getSerializable(
            "ARG_DREAM_COUNTS"
        ) as HashMap<LocalDate, Int>
    }

    override fun shouldShowBottomNav() = false
}
