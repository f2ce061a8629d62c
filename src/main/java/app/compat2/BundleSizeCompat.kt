/*
 * Static extensions that forward Size and SizeF values, null included, to the Bundle's own putSize
 * and putSizeF members.
 */
package app.compat2

import android.os.Bundle
import android.util.Size
import android.util.SizeF

object BundleSizeCompat {

    @JvmStatic
    fun Bundle.putSize(key: String, size: Size?) {
        putSize(key, size)
    }

    @JvmStatic
    fun Bundle.putSizeF(key: String, size: SizeF?) {
        putSizeF(key, size)
    }

}
