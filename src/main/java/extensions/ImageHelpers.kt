/*
 * Builds an ImageHelper over a default EasyImage; it needs an attached fragment, since
 * requireContext throws otherwise.
 */
package extensions

import androidx.fragment.app.Fragment
import app.util.ImageHelper
import pl.aprilapps.easyphotopicker.EasyImage

fun Fragment.createImageHelper() = ImageHelper(EasyImage.Builder(requireContext()).build())
