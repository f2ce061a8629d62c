/*
 * Handles clicks by action code: 0 flips week mode, updates the title for the sheet's state and
 * animates the calendar; any other code launches CheckDreamLimitCoroutine in the view model's
 * scope.
 */
package garrodex.calendar

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ToggleClickListener(private val fragment: DreamCalendarFragment, private val action: Int): View.OnClickListener{
    override fun onClick(v: View?) {
        when(action){
            0 ->{
                // The flag flips first, so both following calls read the new mode.
                fragment.isWeekMode = !fragment.isWeekMode
                fragment.updateTitleVisibility(fragment.bottomSheetBehavior.state)
                fragment.animateCalendarMode()
            } else ->{
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch {
                    CheckDreamLimitCoroutine(viewModel)()

                }
            }
        }

    }
}
