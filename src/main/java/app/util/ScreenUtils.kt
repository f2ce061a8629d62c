package app.util

import androidx.fragment.app.Fragment
import app.booking.sheet.SheetExpandOnShowListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import extensions.BottomSheetHelper
import extensions.MessageUtils
import extensions.dpToPx

/** The dp value in pixels. */
val Number.px: Int
    get() = dpToPx

/** Opens the sheet fully expanded, as every sheet of the app does. */
fun BottomSheetDialog.applyStandardBottomSheet() {
    setOnShowListener(SheetExpandOnShowListener(this, 1))
    BottomSheetHelper.expandBottomSheet(this)
}

fun Fragment.setStatusBarColor(color: Int) = MessageUtils.setStatusBarColor(this, color)

fun Fragment.doOnTopInset(action: (top: Int) -> Unit) = MessageUtils.applyTopInset(this, action)

/** Pops this screen's back-stack entry at once. */
fun Fragment.popBackStrict() {
    parentFragmentManager.popBackStackImmediate()
}
