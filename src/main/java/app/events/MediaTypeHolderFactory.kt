/*
 * Supplies ready-made PickVisualMediaRequest values for launching the system visual media picker.
 */
package app.events

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

object MediaTypeHolderFactory {
    /**
     * Requests built here pick images only.
     */
    fun createRequest() = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
}
