/*
 * When the sheet expands, its background is swapped for a new MaterialShapeDrawable built from the
 * bottom-sheet theme style. The new drawable copies the old one's fill, tint, elevation and
 * stroke, so only the shape changes. When padBottomSheet is false, the sheet's slot list is also
 * given enough bottom padding to scroll clear of the sheet. Sliding does nothing.
 */
package app.booking.sheet

import android.view.View
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import net.zennorel.R

class BottomSheetStateCallback(
    private val fragment: BookingSlotSheet,
    private val padBottomSheet: Boolean
    ) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(
        bottomSheet: View,
        newState: Int
    ) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            val context = bottomSheet.context
            val shapeAppearanceModel =
                ShapeAppearanceModel.builder(
                    context, 0,
                    R.style.Theme_Mindleap_BottomSheet
                ).build()
            // The cast throws a ClassCastException if the sheet's background is not a
            // MaterialShapeDrawable.
            val material = bottomSheet.background as MaterialShapeDrawable
            MaterialShapeDrawable(
                shapeAppearanceModel
            ).apply {
                // The elevation overlay is initialized before the elevation is copied, so the
                // overlay tint follows that elevation.
                initializeElevationOverlay(context)
                fillColor = material.fillColor
                tintList = material.tintList
                elevation = material.elevation
                strokeWidth = material.strokeWidth
                strokeColor = material.strokeColor
                ViewCompat.setBackground(bottomSheet, this)
            }

            if(!padBottomSheet) {
                // Make room below the slot list so the expanded sheet doesn't cover it
                val bottomSheetHeight = bottomSheet.height
                val recyclerViewBottomPadding = fragment.recyclerSlots.paddingBottom
                // Padding is added only while it is below the sheet height. For example, with
                // height 400 a padding of 16 becomes 416, and the next expansion leaves 416 as it
                // is.
                if(recyclerViewBottomPadding < bottomSheetHeight) {
                    fragment.recyclerSlots.setPadding(
                        fragment.recyclerSlots.paddingLeft,
                        fragment.recyclerSlots.paddingTop,
                        fragment.recyclerSlots.paddingRight,
                        fragment.recyclerSlots.paddingBottom + bottomSheetHeight
                    )
                }
            }
        }
    }

    override fun onSlide(
        bottomSheet: View,
        slideOffset: Float
    ) {
    }
}
