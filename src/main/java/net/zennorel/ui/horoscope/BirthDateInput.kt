/*
 * Shows a birth date in six single-digit text cells, two each for day, month and the year's last
 * two digits. The cells are looked up once after the layout is inflated, and each setDate call
 * pads every part to two digits and overwrites all six cells.
 */
package net.zennorel.ui.horoscope

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.time.LocalDate
import net.zennorel.R

class BirthDateInput constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val dayFirstDigit: TextView
    private val dayLastDigit: TextView
    private val monthFirstDigit: TextView
    private val monthLastDigit: TextView
    private val yearFirstDigit: TextView
    private val yearLastDigit: TextView

    init {
        // Inflating with this view as root attaches the layout's children here and returns this
        // view, so the lookups below search the inflated cells.
        val view = LayoutInflater.from(context).inflate(R.layout.view_birth_date_input, this)
        dayFirstDigit = view.findViewById(R.id.dayFirstDigit)
        dayLastDigit = view.findViewById(R.id.dayLastDigit)
        monthFirstDigit = view.findViewById(R.id.monthFirstDigit)
        monthLastDigit = view.findViewById(R.id.monthLastDigit)
        yearFirstDigit = view.findViewById(R.id.yearFirstDigit)
        yearLastDigit = view.findViewById(R.id.yearLastDigit)
    }

    fun setDate(date: LocalDate) {
        // Day 7 pads to "07", which puts "0" in the first cell and "7" in the last.
        val day = date.dayOfMonth.formatTwoDigits()
        dayFirstDigit.text = day.first().toString()
        dayLastDigit.text = day.last().toString()

        val month = date.monthValue.formatTwoDigits()
        monthFirstDigit.text = month.first().toString()
        monthLastDigit.text = month.last().toString()

        // Padding keeps at least two digits and takeLast(2) keeps the end, so 1987 shows as "87"
        // and year 5 shows as "05".
        val year = date.year.formatTwoDigits().takeLast(2)
        yearFirstDigit.text = year.first().toString()
        yearLastDigit.text = year.last().toString()
    }

    companion object {
        private fun Int.formatTwoDigits(): String = "%02d".format(this)
    }
}
