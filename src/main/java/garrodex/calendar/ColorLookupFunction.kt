package garrodex.calendar

import android.content.Context
import androidx.core.content.ContextCompat

class ColorLookupFunction(private val context: Context) : () -> Int {

    /**
     * Resolves a fixed colour resource against the given context's theme.
     */
    override fun invoke(): Int = ContextCompat.getColor(context, 2131100705)

}
