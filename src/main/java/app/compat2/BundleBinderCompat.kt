/*
 * Exposes Bundle.putBinder as a static, Java-callable extension that forwards to the Bundle
 * member.
 */
package app.compat2

import android.os.Bundle
import android.os.IBinder

object BundleBinderCompat {

    @JvmStatic
    fun Bundle.putBinder(key: String, value: IBinder?) {
        putBinder(key, value)
    }

}
