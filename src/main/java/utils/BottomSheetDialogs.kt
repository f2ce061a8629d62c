/*
 * Extension on Material's BottomSheetDialog that turns off dragging through its behavior.
 */
package utils

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The sheet cannot be dragged, so a list inside it scrolls instead of moving or closing the sheet.
 */
fun BottomSheetDialog.doNotDragHandle() {
    behavior.isDraggable = false
}
