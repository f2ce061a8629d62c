/*
 * Asks for the notification permission where the system needs it at runtime.
 */
package net.zennorel.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import extensions.showSimpleBottomSheet
import net.zennorel.R
import routing.NotificationSettingsOpener

class NotificationPermissionRequester(private val activity: MainActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        // POST_NOTIFICATIONS is a runtime permission only above S_V2, so older versions and an
        // already granted permission skip everything.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
            && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // When the system says a rationale should be shown, a bottom sheet explains the need
            // and its action opens notification settings. Otherwise the system permission dialog
            // is launched through the activity's launcher.
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                activity.showSimpleBottomSheet(
                    message = activity.getString(R.string.notification_permission_settings_message),
                    action = NotificationSettingsOpener(activity)
                )
            } else {
                activity.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}
