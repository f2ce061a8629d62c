/*
 * Replaces any running countdown with a new one that lasts until the given session end.
 */
package net.zennorel.ui.chat

import app.chat.SessionCountdownTimer
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date

/**
 * Internal listener for [ChatFragment]
 */
class StartSessionCountdown(private val fragment: ChatFragment) : Function1<LocalDateTime, Unit> {

    override fun invoke(sessionEnd: LocalDateTime) {
        fragment.countDownTimer?.cancel()
        val now = Date().time
        val then = sessionEnd.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Milliseconds left, reading the end in the device time zone: now 10:00 and end 10:30 give
        // 1,800,000, while a past end gives a negative value that is passed on unchanged.
        val duration = then - now

        fragment.countDownTimer = SessionCountdownTimer(fragment, duration)
        fragment.countDownTimer?.start()
    }

}
