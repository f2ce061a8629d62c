/*
 * Usable wherever a () -> Unit callback is expected; each call starts the settings activity.
 */
package routing

import android.app.Activity
import android.content.Intent
import android.provider.Settings

/**
 * Opens the system screen of this app's notification settings.
 */
class NotificationSettingsOpener(private val activity: Activity) : () -> Unit {

    override fun invoke() {
        // The activity's own package name selects which app's settings page opens.
        activity.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        )
    }
}
