/*
 * Takes the Uri of the saved image, opens a share sheet for it with an image MIME type, then calls
 * the fragment's delayActionReset.
 */
package garrodex.calendar

import android.net.Uri
import app.util.showShareSheet

class PickedImageFunction(
    private val fragment: DreamVisualizationFragment
) : (Uri) -> Unit {

    override operator fun invoke(uri: Uri) {
        showShareSheet(uri, fragment, "image/*")
        fragment.delayActionReset()
    }

}
