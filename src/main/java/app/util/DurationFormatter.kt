/*
 * Turns millisecond durations, byte counts and past timestamps into short display strings, using
 * Android string and plural resources for the localized wording. The functions share no state and
 * do not depend on each other. formatRelativeTime reads the current clock on every call, so its
 * output changes as time passes.
 */
package app.util

import android.content.Context
import net.zennorel.R
import java.text.DecimalFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

object DurationFormatter {

    /**
     * Format duration with a friendly pattern
     *
     * @param context
     * @param duration duration in milliseconds
     * @return formatted string
     */

    fun formatDuration(context: Context, duration: Long): String {
        // A duration of a day or more shows only whole days through the plural resource. Anything
        // shorter shows zero-padded hours and minutes, with seconds dropped; for example,
        // 5,400,000 ms becomes "01:30".
        val dur = Duration.ofMillis(duration)
        val days = dur.toDays()
        return if (days > 0) {
            context.resources.getQuantityString(
                R.plurals.episode_podcast_card_duration_days,
                days.toInt(),
                days
            )
        } else {
            val hours = dur.toHours()
            // minusHours removes the whole hours first, so the minutes part stays between 0 and
            // 59.
            val minutes = dur.minusHours(hours).toMinutes()
            String.format("%02d:%02d", hours, minutes)
        }
    }

    fun formatFileSize(size: Long): String {
        // Zero or negative sizes return "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // digitGroups is the whole part of log base 1024 of the size. For example, 1,536,000 bytes
        // gives about 2.05, which becomes 2; dividing by 1024² gives about 1.46, and the "#,##0.#"
        // pattern rounds that to one decimal, so the result is "1.5 MB".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble()))
            .toString() + " " + units[digitGroups]
    }

    fun formatRelativeTime(
        context: Context,
        locale: Locale,
        then: LocalDateTime
    ): String {
        val now = LocalDateTime.now()
        val duration = Duration.between(then, now)

        // The year is shown only when it differs from the current year.
        fun simpleDate(): String {
            val formatter = DateTimeFormatter
                .ofPattern(if (then.year != now.year) "MMM d, y" else "MMM d", locale)

            return formatter.format(then)
        }

        return when {
            // A week or more shows a calendar date instead of relative text.
            duration.toDays() >= 7 -> simpleDate()
            else -> {
                // withoutArg is a format template, and the unit phrase chosen below is inserted
                // into it with String.format.
                val withoutArg = context.getString(R.string.rerlative_date_ago)

                when {
                    // Units are truncated, so 90 minutes reads as 1 hour. Exactly one day uses the
                    // yesterday string, while 2 to 6 days use the days phrase.
                    duration.toDays() > 0 -> if (duration.toDays() > 1) {
                        withoutArg.format(context.getString(R.string.relative_date_ago_days, duration.toDays()))
                    } else {
                        context.getString(R.string.yesterday)
                    }
                    duration.toHours() > 0 -> withoutArg.format(
                        context.getString(
                            R.string.relative_date_ago_hours,
                            duration.toHours()
                        )
                    )
                    duration.toMinutes() > 0 -> withoutArg.format(
                        context.getString(
                            R.string.relative_date_ago_minutes,
                            duration.toMinutes()
                        )
                    )
                    else -> withoutArg.format(
                        context.getString(
                            R.string.relative_date_ago_seconds,
                            duration.toMillis() / 1000
                        )
                    )
                }
            }
        }
    }
}
