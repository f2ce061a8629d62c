/*
 * Both fields are set only by init: before it runs, alarmManager is null and reading pendingIntent
 * throws UninitializedPropertyAccessException. The broadcast is limited to this app's package and
 * is immutable, and repeated init calls get the same PendingIntent back.
 */
package net.zennorel

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * The alarm that asks for the passcode again: MainActivity sets it when it stops, and it sends
 * net.zennorel.ACTION_PASSCODE_SET to PasscodeAlarmReceiver.
 */
class PromptAlarmScheduler(private val context: Context) {

    var alarmManager: AlarmManager? = null
        private set

    lateinit var pendingIntent: PendingIntent
        private set

    fun init() {
        alarmManager = context.getSystemService(AlarmManager::class.java)
        pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent("net.zennorel.ACTION_PASSCODE_SET").setPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
