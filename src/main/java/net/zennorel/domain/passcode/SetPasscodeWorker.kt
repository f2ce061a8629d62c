/*
 * Background work that reads the current passcode through GetPasscodeUseCase and hands it to
 * PasscodeManager to schedule a forced change. Both helpers are built once in the init block over
 * the same profile repository.
 */
package net.zennorel.domain.passcode

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.di.ServiceLocator

import net.zennorel.App

import domain.passcode.GetPasscodeUseCase
import domain.passcode.PasscodeManager

class SetPasscodeWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    private val passcodeManager: PasscodeManager
    private val passcodeProvider: GetPasscodeUseCase

    init {
        val profileRepo = ServiceLocator.getProfileRepository(appContext.applicationContext as App)
        passcodeManager = PasscodeManager(sessionRepository = profileRepo)
        passcodeProvider = GetPasscodeUseCase(sessionRepository = profileRepo)
    }

    override fun doWork(): Result {
        val passcode = passcodeProvider.invoke()
        passcodeManager.schedulePasscodeChange(passcode, true)
        // Success is returned as soon as scheduling returns, without checking any outcome.
        return Result.success()
    }
}
