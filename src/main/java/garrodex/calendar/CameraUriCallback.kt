/*
 * Receives the Uri of a saved camera bitmap, copies it through MessageUtils, then calls
 * launchStateCollector on the fragment.
 */
package garrodex.calendar

import android.net.Uri
import extensions.MessageUtils

class CameraUriCallback(
    private val fragment: GarrodexFragment
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        MessageUtils.copyPhotoUri(fragment, uri)
        fragment.launchStateCollector()
    }
}
