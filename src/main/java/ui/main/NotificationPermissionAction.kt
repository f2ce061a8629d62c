/*
 * When invoked as a function, asks for the notification-posting permission through the activity's
 * permission launcher.
 */
package ui.main

import android.Manifest
import net.zennorel.ui.main.MainActivity

internal class NotificationPermissionAction(private val activity: MainActivity) : () -> Unit {

    override fun invoke() {
        activity.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
