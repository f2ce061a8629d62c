/*
 * Reports platform version facts. isAtLeastTiramisu counts any SDK above S_V2 as Tiramisu or
 * later, and at S_V2 it also accepts a pre-release build whose codename sorts at or after
 * "TIRAMISU". On R and newer, the init block queries SdkExtensions for several extension codes and
 * discards the results.
 */
package app.compat2

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object SdkCompat {

    init {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.R) {
            Extensions30Impl.getExtensionVersion(Build.VERSION_CODES.R)
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            Extensions30Impl.getExtensionVersion(Build.VERSION_CODES.S)
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            Extensions30Impl.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            Extensions30Impl.getExtensionVersion(1000000)
        }
    }

    @JvmStatic
    fun isAtLeastTiramisu(): Boolean {
        // Example: on SDK 32 with codename "Tiramisu", compareTo gives 0, so the result is true;
        // with codename "REL" it is false.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2 &&
                ("REL" != Build.VERSION.CODENAME) &&
                ("Tiramisu".uppercase(Locale.ROOT).compareTo(
                    Build.VERSION.CODENAME.uppercase(
                        Locale.ROOT
                    )
                ) <= 0))
    }

    object Extensions30Impl {

        fun getExtensionVersion(extension: Int): Int {
            return SdkExtensions.getExtensionVersion(extension)
        }

    }

}
