/*
 * Turns chat dates into display strings: a date equal to today becomes a localized label, and any
 * other date is formatted with a caller-given pattern in the language repository's current locale.
 */
package app.chat

import android.content.Context
import app.di.ServiceLocator
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import net.zennorel.App
import net.zennorel.R

class ChatDateFormatter(context: Context) {

    /**
     * Captured once at construction, so an instance kept past midnight still treats the previous
     * day as today.
     */
    private val today = ZonedDateTime.now().toLocalDate()

    private val todayLabel = context.getString(R.string.today)
    private val locale by lazy {
        ServiceLocator.getLanguageRepository(context.applicationContext as App).currentLocale
    }

    fun formatDate(date: LocalDate, formatter: String): String = when (date.isEqual(today)) {
        true -> todayLabel
        else -> DateTimeFormatter.ofPattern(formatter, locale).format(date)
    }

    fun format(date: LocalDate, formatter: String): String = formatDate(date, formatter)
}
