/*
 * Handles taps that either open an expert profile (action 0) or download the current dream's share
 * image and save it. The download path reads the view model's state and uses the fragment's
 * isImageLoading flag to keep requests from overlapping. SaveImageTarget clears that flag again
 * when the load fails.
 */
package garrodex.calendar

import net.zennorel.R
import android.view.View
import app.util.StateSuccess
import app.util.showMessage
import com.bumptech.glide.Glide

class ImageLoadClickListener(
    private val fragment: DreamVisualizationFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                fragment.openExpertProfile()
            }

            else -> {
                // Ignores taps while an earlier download is still in flight.
                if (fragment.isImageLoading) return

                // Set after the state checks, so a null or non-success state leaves later taps
                // free.
                val currentState = fragment.viewModel.state.value
                if (currentState == null) return
                if (currentState !is StateSuccess) return
                fragment.isImageLoading = true

                val imageUrl = currentState.value.shareImage
                // With no image URL there is nothing to load, so it reports an error and releases
                // the flag at once.
                if (imageUrl == null) {
                    showMessage(fragment, fragment.getString(R.string.something_went_wrong))
                    fragment.isImageLoading = false
                } else {
                    // Glide loads the bitmap and hands it to SaveImageTarget along with the same
                    // success state, which supplies the file name there.
                    Glide.with(fragment)
                        .asBitmap()
                        .load(imageUrl)
                        .into(
                            SaveImageTarget(
                                fragment,
                                currentState
                            )
                        )
                }

            }
        }

    }
}
