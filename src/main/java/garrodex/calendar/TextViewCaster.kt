/*
 * Function object that casts a View to TextView and throws ClassCastException for any other view;
 * TO_TEXT_VIEW is a shared instance.
 */
package garrodex.calendar

import android.view.View
import android.widget.TextView

class TextViewCaster : (View) -> TextView {
    override fun invoke(view: View) = view as TextView

    companion object {
        val TO_TEXT_VIEW = TextViewCaster()
    }
}
