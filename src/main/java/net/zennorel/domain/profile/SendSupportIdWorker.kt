/*
 * Coroutine worker that sends a support identifier through SendSupportIdUseCase, built from the
 * user profile repository, the support manager and the default dispatchers. doWork wraps the use
 * case in SendSupportIdCall, runs it, and translates the app's Result into WorkManager's success
 * or failure.
 */
package net.zennorel.domain.profile

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.di.ServiceLocator

import app.dispatchers.DefaultDispatchers

import kotlinx.coroutines.withContext

import net.zennorel.App

import usecases.SendSupportIdCall
import app.profile.usecases.SendSupportIdUseCase

class SendSupportIdWorker(appContext: Context, workerParams: WorkerParameters) :
        CoroutineWorker(appContext, workerParams) {

    private val useCase: SendSupportIdUseCase

    init {
        val app = appContext.applicationContext as App
        val repository = ServiceLocator.getUserProfileRepository(context = app)
        val supportManager = ServiceLocator.getSupportManager(context = appContext.applicationContext as App)
        useCase = SendSupportIdUseCase(
                userProfileRepository = repository,
                supportManager = supportManager,
                dispatchers = DefaultDispatchers
        )
    }

    override suspend fun doWork(): Result {
        // SendSupportIdCall is the suspend block given to withContext, so it runs on the use
        // case's ui dispatcher, not a background one.
        return when(withContext(useCase.dispatchers.ui, SendSupportIdCall(useCase))) {
            is app.di.Result.Success -> Result.success()
            is app.di.Result.Failure -> Result.failure()
        }
    }
}
