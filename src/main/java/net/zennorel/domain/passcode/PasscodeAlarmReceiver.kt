package net.zennorel.domain.passcode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.di.ServiceLocator

import io.sentry.config.b_2

import net.zennorel.App

import passcode.PasscodeManager

import T6.y_2

class PasscodeAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action, or a null intent, is ignored without work.
        if (intent?.action == "net.zennorel.ACTION_PASSCODE_SET") {
            // A null context also skips the reschedule, since the profile repository cannot be
            // built without it.
            context?.also { ctx ->
                val profileRepo = ServiceLocator.getProfileRepository(ctx.applicationContext as App)
                val passcodeManager = PasscodeManager(profileRepo)
                // The passcode is one of the ':'-separated parts of the converted stored token
                val passcode = profileRepo.getToken()?.let { b_2.H(it) }?.split(":")?.let { y_2.u(it) as String? }
                // force = true reschedules even when the passcode is null because the token is
                // missing.
                passcodeManager.schedulePasscodeChange(passcode, force = true)
            }
        }
    }
}
