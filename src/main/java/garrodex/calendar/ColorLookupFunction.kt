/*
 * Returns the calendar event color, resolved from resources through the held context on every
 * invocation.
 */
package garrodex.calendar

import android.content.Context
import androidx.core.content.ContextCompat
import net.zennorel.R

class ColorLookupFunction(private val context: Context) : () -> Int {

    override fun invoke(): Int = ContextCompat.getColor(context, R.color.calendar_event_color)

}
