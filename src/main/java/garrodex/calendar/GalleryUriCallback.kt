package garrodex.calendar

import android.net.Uri
import extensions.MessageUtils

class GalleryUriCallback(
    private val fragment: GarrodexFragment
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        MessageUtils.copyFromUri(
            uri, fragment, "image/*"
        )
        // Starts collecting state only after the copy call has been issued.
        fragment.launchStateCollector()
    }
}
