/*
 * Shows a time of day in four single-digit text cells, two for the hour and two for the minute.
 * setTime fills them after the layout is inflated and its cells are looked up.
 */
package net.zennorel.ui.horoscope

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.time.LocalTime
import net.zennorel.R

class BirthTimeInput constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val hourFirstDigit: TextView
    private val hourLastDigit: TextView
    private val minuteFirstDigit: TextView
    private val minuteLastDigit: TextView

    init {
        // Inflating with this view as root attaches the digit cells to it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_birth_time_input, this)
        hourFirstDigit = view.findViewById(R.id.hourFirstDigit)
        hourLastDigit = view.findViewById(R.id.hourLastDigit)
        minuteFirstDigit = view.findViewById(R.id.minuteFirstDigit)
        minuteLastDigit = view.findViewById(R.id.minuteLastDigit)
    }

    fun setTime(time: LocalTime) {
        // Hours run 0 to 23 and minutes 0 to 59, so padding always gives exactly two characters:
        // 9:05 fills the cells with "0", "9", "0" and "5".
        val hour = "%02d".format(time.hour)
        hourFirstDigit.text = hour.first().toString()
        hourLastDigit.text = hour.last().toString()

        val minute = "%02d".format(time.minute)
        minuteFirstDigit.text = minute.first().toString()
        minuteLastDigit.text = minute.last().toString()
    }
}
