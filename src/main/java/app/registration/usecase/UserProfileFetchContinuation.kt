package app.registration.usecase

import app.di.Result

/**
 * Carga el perfil del usuario tras verificar el SMS.
 *
 * Delega la carga del perfil a [userProfileRepository].
 * Ejecutado en [schedulerProvider.ui] por el llamante.
 */
internal suspend fun ConfirmSmsUseCase.getUserProfile(): Result<out Any> = userProfileRepository.getCurrentProfile()
