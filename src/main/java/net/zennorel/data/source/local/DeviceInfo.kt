/*
 * Supplies device and app identifiers, taken from the secure Android settings, the AppsFlyer SDK
 * and the package manager.
 */
package net.zennorel.data.source.local

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.appsflyer.AppsFlyerLib
import java.util.UUID

class DeviceInfo(private val context: Context) {

    fun getDeviceId(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A missing ANDROID_ID or this fixed value falls back to a random id
        return if (TextUtils.isEmpty(androidId) || "9774d56d682e549c" == androidId) {
            // A random UUID is new on every call, so in this branch each call returns a different
            // id.
            UUID.randomUUID()
        } else {
            // nameUUIDFromBytes hashes the bytes into a version-3 UUID, so the same ANDROID_ID
            // always yields the same id.
            UUID.nameUUIDFromBytes(androidId.toByteArray())
        }.toString()
    }

    /**
     * Gives an empty string when the SDK returns null.
     */
    fun getAppsFlyerUid() = AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""

    fun getAppVersion(): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    companion object {
        private const val DEVICE_TYPE = "ANDROID"
    }
}
