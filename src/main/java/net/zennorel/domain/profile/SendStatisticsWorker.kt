/*
 * Coroutine worker that sends statistics through SendStatisticsUseCase, built in init over the
 * therapist repository tied to the application's scope. doWork runs the use case on the background
 * dispatcher and maps the app's own Result type onto WorkManager's success or failure.
 */
package net.zennorel.domain.profile

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.di.ServiceLocator

import app.dispatchers.DefaultDispatchers

import kotlinx.coroutines.withContext

import net.zennorel.App

import app.profile.usecases.SendStatisticsUseCase

class SendStatisticsWorker(appContext: Context, workerParams: WorkerParameters) :
        CoroutineWorker(appContext, workerParams) {

    private val useCase: SendStatisticsUseCase

    init {
        val app = appContext.applicationContext as App
        val repository = ServiceLocator.getTherapistRepository(
                context = app,
                scope = app.applicationScope
        )
        useCase = SendStatisticsUseCase(
                therapistRepository = repository,
                schedulerProvider = DefaultDispatchers
        )
    }

    override suspend fun doWork(): Result {
        // The when covers Success and Failure. A Failure becomes Result.failure(), which
        // WorkManager treats as final rather than retrying.
        return when(withContext(useCase.schedulerProvider.background) { useCase() }) {
            is app.di.Result.Success -> Result.success()
            is app.di.Result.Failure -> Result.failure()
        }
    }
}
