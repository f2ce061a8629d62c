package net.zennorel.data.source.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.di.ServiceLocator
import kotlinx.coroutines.launch
import net.zennorel.App

/**
 * Sends the new device time zone through the calendar repository when it changes.
 */
class TimeZoneChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Other broadcasts that reach this receiver are ignored.
        if (Intent.ACTION_TIMEZONE_CHANGED != intent.action) return
        val app = context.applicationContext as App
        // onReceive returns at once, and the call runs in the application scope so it is not
        // tied to this call.
        app.applicationScope.launch {
            ServiceLocator.getCalendarRepository(app).saveTimezone()
        }
    }
}
