/*
 * Handles clicks by action code: 0 shows a message for the fragment, and any other code launches
 * CheckDreamLimitCoroutine in the view model's scope, which is cancelled when that view model is
 * cleared.
 */
package garrodex.calendar

import android.view.View
import androidx.lifecycle.viewModelScope
import extensions.MessageUtils
import kotlinx.coroutines.launch

class SheetClickListener(private val fragment: DreamCalendarFragment, private val action: Int): View.OnClickListener{
    override fun onClick(v: View?) {
        when(action){
            0 ->{
                MessageUtils.showMessage(fragment)
            } else -> {
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch {
                    CheckDreamLimitCoroutine(viewModel)()

                }
            }
        }

    }
}
