/*
 * Schedules and cancels exact wake-up alarms that deliver an ACTION_DELAY_MET intent to
 * SystemAlarmService for one work generation. The PendingIntent request code is the work's system
 * id. It is reused from WorkDatabase when one is already stored; otherwise a new id is allocated
 * in a transaction and saved before the alarm is set. Because the same intent plus the same
 * request code matches the same PendingIntent, cancelAlarm must build the intent exactly as
 * scheduleAlarm does to find an alarm.
 */
package work.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemalarm.SystemAlarmService
import androidx.work.impl.background.systemalarm.a_2
import model.GenerationalId
import model.SystemIdInfo
import utils.NextAlarmIdHelper
import utils.NextAlarmIdTransaction
import logging.Logger

object AlarmScheduler {

    const val DEFAULT_REQUEST_CODE = 0

    init {
        Logger.tagWithPrefix("Alarms")
    }

    fun scheduleAlarm(context: Context, workDatabase: WorkDatabase, generationalId: GenerationalId, alarmTime: Long) {
        val systemIdInfoDao = workDatabase.systemIdInfoDao()
        val existingSystemIdInfo = systemIdInfoDao.getSystemIdInfo(generationalId)

        // A stored system id means an alarm may already exist, so it is cancelled before being set
        // again with the same request code.
        if (existingSystemIdInfo != null) {
            val requestCode = existingSystemIdInfo.systemId
            cancelAlarm(context, generationalId, requestCode)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            val alarmIntent = Intent(context, SystemAlarmService::class.java).apply {
                action = "ACTION_DELAY_MET"
                a_2.d(this, generationalId)
            }

            val pendingIntent = PendingIntent.getService(
                context,
                requestCode,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // No alarm is set if the AlarmManager service is unavailable.
            alarmManager?.let {
                ExactAlarmHelper.setExact(it, AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent)
            }
        } else {
            val nextAlarmIdHelper = NextAlarmIdHelper(workDatabase)
            // Allocates the next request code inside a database transaction, then stores it so
            // that later calls take the reuse branch.
            val requestCode = workDatabase.runInTransaction(NextAlarmIdTransaction(0, nextAlarmIdHelper)) as Int
            val systemIdInfo = SystemIdInfo(generationalId.workSpecId, generationalId.generation, requestCode)
            systemIdInfoDao.insertSystemIdInfo(systemIdInfo)

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            val alarmIntent = Intent(context, SystemAlarmService::class.java).apply {
                action = "ACTION_DELAY_MET"
                a_2.d(this, generationalId)
            }

            val pendingIntent = PendingIntent.getService(
                context,
                requestCode,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // No alarm is set if the AlarmManager service is unavailable.
            alarmManager?.let {
                ExactAlarmHelper.setExact(it, AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent)
            }
        }
    }

    fun cancelAlarm(context: Context, generationalId: GenerationalId, requestCode: Int) {

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val alarmIntent = Intent(context, SystemAlarmService::class.java).apply {
            action = "ACTION_DELAY_MET"
            a_2.d(this, generationalId)
        }

        val pendingIntent = PendingIntent.getService(
            context,
            requestCode,
            alarmIntent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )

        if (pendingIntent != null && alarmManager != null) {
            // Only the logger is fetched and the id formatted; no message is written.
            Logger.get()
            generationalId.toString()
            alarmManager.cancel(pendingIntent)
        }
    }

    object ExactAlarmHelper {
        fun setExact(
            alarmManager: AlarmManager,
            type: Int,
            triggerAtMillis: Long,
            operation: PendingIntent
        ) {
            // With RTC_WAKEUP, triggerAtMillis is wall-clock milliseconds since the epoch, and the
            // device wakes to deliver the intent.
            alarmManager.setExact(type, triggerAtMillis, operation)
        }
    }
}
