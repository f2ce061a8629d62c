/*
 * Attaches a suppressed exception to a throwable, choosing by an SDK level read once by
 * reflection. Android below 19 goes to the inherited ThrowableSuppressor logic, and anything else,
 * including non-Android runtimes, calls Throwable.addSuppressed directly.
 */
package app.compat

import app.suppress.ThrowableSuppressor

internal open class AndroidThrowableAddHandler : ThrowableSuppressor() {

    final override fun addSuppressed(throwable: Throwable, suppressed: Throwable) {
        val currentSdkInt = SdkVersion.sdkInt
        // A null sdkInt means reflection failed or gave a non-positive value, so a plain JVM takes
        // the direct call.
        if (currentSdkInt != null && currentSdkInt < 19) {
            super.addSuppressed(throwable, suppressed)
        } else {
            throwable.addSuppressed(suppressed)
        }
    }


    // Reads android.os.Build.VERSION.SDK_INT once by reflection; null when not on Android or not positive.
    private object SdkVersion {

        private fun getSdkInt(): Int? {
            return try {
                val versionClass = Class.forName("android.os.Build\$VERSION");
                val sdkIntField = versionClass.getField("SDK_INT");
                sdkIntField?.get(null) as? Int;
            } catch (t: Throwable) {
                null;
            }?.takeIf { it > 0 };
        }

        @JvmField
        val sdkInt: Int? = getSdkInt()
    }
}
