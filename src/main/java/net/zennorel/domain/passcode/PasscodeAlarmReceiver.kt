/*
 * Handles the passcode-set broadcast by reading the stored token from the profile repository and
 * asking a new PasscodeManager to schedule a forced passcode change with the extracted passcode.
 */
package net.zennorel.domain.passcode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.di.ServiceLocator

import net.zennorel.App

import domain.passcode.PasscodeManager

class PasscodeAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action, or a null intent, is ignored, and a null context also skips all work.
        if (intent?.action == "net.zennorel.ACTION_PASSCODE_SET") {
            context?.also { ctx ->
                val profileRepo = ServiceLocator.getProfileRepository(ctx.applicationContext as App)
                val passcodeManager = PasscodeManager(profileRepo)
                // The passcode is the first ':'-separated part of the stored value
                val passcode = profileRepo.getToken()?.split(":")?.firstOrNull()
                passcodeManager.schedulePasscodeChange(passcode, force = true)
            }
        }
    }
}
