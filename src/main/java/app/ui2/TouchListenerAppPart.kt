/*
 * Each time the finger lifts, it builds and shows a new date picker for the BirthDataFragment
 * passed as target. The picker is limited to past dates and opens at the fragment's selected date.
 * A confirmed date goes through DatePickedListener and DatePickerMillisHandler back to that
 * fragment. kind is stored but not read in this class.
 */
package app.ui2

import android.view.MotionEvent
import android.view.View
import app.birthdata.BirthDataFragment
import app.birthdata.DatePickedListener
import app.birthdata.DatePickerMillisHandler
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import java.time.ZoneOffset

/**
 * The app's kind of the merged touch listener: the birth date field opens the date picker. The
 * merged original (TouchListener.kt) stays left out: its other kind is the material dropdown's
 * internals.
 */
class TouchListener(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : View.OnTouchListener {

    override fun onTouch(
        v: View?,
        event: MotionEvent
    ): Boolean {
        // One picker for one tap: the touch's other events pass on.
        if (event.action == MotionEvent.ACTION_UP) {
            // The cast throws ClassCastException if target is not a BirthDataFragment.
            val fragment = target as BirthDataFragment
            val constraintsBuilder = CalendarConstraints.Builder()
            // 2 is Calendar.MONDAY, so the picker's weeks start on Monday.
            constraintsBuilder.setFirstDayOfWeek(2)
            // Days after today's UTC midnight are disabled, so no future birth date can be picked.
            constraintsBuilder.setValidator(DateValidatorPointBackward.before(MaterialDatePicker.todayInUtcMilliseconds()))
            // Open at the chosen date, or today when none is set
            val selection: Long = fragment
                .selectedDate
                ?.atStartOfDay(ZoneOffset.UTC)
                ?.toInstant()
                ?.toEpochMilli()
                ?: MaterialDatePicker.todayInUtcMilliseconds()
            val pickerBuilder = MaterialDatePicker.Builder.datePicker()
            pickerBuilder.setTitleText(2131952162)
            // Selection is UTC midnight in epoch millis, so the picked day does not shift with
            // the device time zone.
            pickerBuilder.setSelection(selection)
            pickerBuilder.setCalendarConstraints(constraintsBuilder.build())
            val picker = pickerBuilder.build()
            // Registered before show so a confirmation cannot arrive without a listener.
            picker.addOnPositiveButtonClickListener(
                DatePickedListener(
                    DatePickerMillisHandler(fragment, picker)
                )
            )
            // Shown through the child fragment manager, so the picker belongs to BirthDataFragment
            // and is tied to that fragment's lifecycle.
            picker.show(fragment.childFragmentManager, "DATE_PICKER")
        }
        // Returning false leaves the event unconsumed, so the view's own click and focus handling
        // still runs.
        return false
    }
}
