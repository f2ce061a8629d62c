/*
 * Routes touches by kind. Kind 0 casts target to a SpinnerHolder and calls its onTap when a finger
 * lifts. Any other kind casts target to a BirthDataFragment and shows a date picker opened at the
 * fragment's selected date, or the current time when none is set. The cast runs on each event, so
 * a mismatched kind and target throws ClassCastException.
 */
package app.ui2

import android.view.MotionEvent
import android.view.View
import app.birthdata.BirthDataFragment
import app.birthdata.DatePickedListener
import app.birthdata.DatePickerMillisHandler
import com.google.android.material.datepicker.H_2
import com.google.android.material.datepicker.L_2
import com.google.android.material.datepicker.a_2
import com.google.android.material.datepicker.i_2
import com.google.android.material.datepicker.w_2
import java.time.ZoneOffset

class TouchListener(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : View.OnTouchListener {

    override fun onTouch(
        v: View?,
        event: MotionEvent
    ): Boolean {
        when (kind) {
            0 -> {
                val holder = target as SpinnerHolder
                if (event
                        .action == MotionEvent
                        .ACTION_UP
                ) {
                    val timeElapsed: Long = System.currentTimeMillis() - holder.lastTapTime
                    // A gap outside 0..300 ms clears active before onTap; otherwise active stays
                    // as the previous tap left it. Lifts at 1000 and 1200 ms keep it, while lifts
                    // at 1000 and 1500 ms clear it. A negative gap, from the clock moving back,
                    // also clears it.
                    if (timeElapsed < 0L || timeElapsed > 300L) {
                        holder.active = false
                    }
                    holder.onTap()
                    holder.active = true
                    // Set after onTap, so the next lift is timed from the end of this one.
                    holder.lastTapTime = System.currentTimeMillis()
                }
            }

            else -> {
                val fragment = target as BirthDataFragment
                val constraintsBuilder = a_2.b_2()
                constraintsBuilder.d = 2
                constraintsBuilder.e = i_2(
                    L_2
                        .d().timeInMillis
                )
                // Open at the chosen date, or today when none is set
                val selection: Long = fragment
                    .selectedDate
                    ?.atStartOfDay(ZoneOffset.UTC)
                    ?.toInstant()
                    ?.toEpochMilli()
                    ?: L_2
                        .d()
                        .timeInMillis
                val pickerBuilder = w_2.d_2<Long>(
                    H_2()
                )
                pickerBuilder.c = 2131952162
                pickerBuilder.d = selection
                pickerBuilder.b = constraintsBuilder
                    .a()
                val picker = pickerBuilder.a()
                picker.o.add(
                    DatePickedListener(
                        DatePickerMillisHandler(fragment, picker)
                    )
                )
                picker.show(fragment.childFragmentManager, "DATE_PICKER")
            }
        }
        // Returning false leaves the event unconsumed for the view's own handling.
        return false
    }
}
