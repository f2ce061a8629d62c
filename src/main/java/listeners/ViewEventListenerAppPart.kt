/*
 * For op 13, casts obj to TherapistProfileFragment and launches its view model's loadReviews in
 * viewModelScope when the user scrolls down at the bottom. Other op values do nothing.
 */
package listeners

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.viewModelScope
import app.profile.therapists.TherapistProfileFragment
import kotlinx.coroutines.launch

/**
 * The app's branch of the merged listener whose other branches, library internals under shrunk
 * names, stay in the left-out ViewEventListener.kt: op 13 pages the therapist's reviews.
 */
class ViewEventListener(private val op: Int, private val obj: Any) : NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        when (op) {
            13 -> {
                val fragment = obj as TherapistProfileFragment
                // scrolled down to the bottom of the content
                if (scrollY >= view.getChildAt(view.childCount - 1).measuredHeight - view.measuredHeight
                    && scrollY > oldScrollY
                ) {
                    val viewModel = fragment.profileViewModel
                    // loadReviews asks for the next page itself and stops after an empty page.
                    viewModel.viewModelScope.launch { viewModel.loadReviews() }
                }
            }
        }
    }
}
