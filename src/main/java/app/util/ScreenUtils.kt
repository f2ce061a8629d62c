/*
 * Extension helpers that fragments call for sizes, sheet setup, navigation, sharing and messages.
 * Most of them forward to MessageUtils, while exportFile writes through the content resolver
 * itself.
 */
package app.util

import android.content.ContentValues
import android.content.res.Resources
import android.net.Uri
import android.provider.MediaStore
import android.util.TypedValue
import androidx.fragment.app.Fragment
import app.booking.sheet.SheetExpandOnShowListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import extensions.BottomSheetHelper
import extensions.MessageUtils
import net.zennorel.R

/** The dp value in (fractional) pixels. */
val Number.px: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)

/** Opens the sheet fully expanded, as every sheet of the app does. */
fun BottomSheetDialog.applyStandardBottomSheet() {
    setOnShowListener(SheetExpandOnShowListener(this, 1))
    BottomSheetHelper.expandBottomSheet(this)
}

fun Fragment.setStatusBarColor(color: Int) = MessageUtils.setStatusBarColor(this, color)

fun Fragment.doOnTopInset(action: (top: Int) -> Unit) = MessageUtils.applyTopInset(this, action)

/** Pops this screen's back-stack entry at once. */
fun Fragment.popBackStrict() {
    // Unlike navigateBack, which only schedules the pop, this one pops synchronously, so the back
    // stack has already changed when the call returns.
    parentFragmentManager.popBackStackImmediate()
}

fun Fragment.navigateBack() = MessageUtils.navigateBack(this)

fun showShareSheet(uri: Uri, fragment: Fragment, mimeType: String) = MessageUtils.openUri(uri, fragment, mimeType)

/** Saves a copy of the image behind the uri among the device's pictures. */
fun Fragment.exportFile(uri: Uri) {
    val resolver = requireContext().contentResolver
    val values = ContentValues().apply {
        // The display name is the uri's last path segment, which can be null. The type is always
        // recorded as JPEG, whatever the source holds.
        put(MediaStore.Images.Media.DISPLAY_NAME, uri.lastPathSegment)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    }
    // insert returns the new entry's uri, or null when the store refuses it; in that case nothing
    // is copied.
    val target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
    // If either stream cannot be opened, the copy is skipped; use closes whichever streams were
    // opened.
    resolver.openInputStream(uri)?.use { input ->
        resolver.openOutputStream(target)?.use { input.copyTo(it) }
    }
}

/** Tells that what was asked for is not available here yet. */
fun Fragment.showUnavailable() = MessageUtils.showMessage(this, getString(R.string.feature_unavailable))
