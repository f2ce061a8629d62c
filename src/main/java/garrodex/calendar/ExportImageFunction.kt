/*
 * Takes the Uri of the saved image, exports that file, then calls the fragment's delayActionReset.
 */
package garrodex.calendar

import android.net.Uri
import app.util.exportFile

class ExportImageFunction(
    private val fragment: DreamVisualizationFragment
) : (Uri) -> Unit {

    override operator fun invoke(uri: Uri) {
        fragment.exportFile(uri)
        fragment.delayActionReset()
    }

}
