package app.registration.usecase

import app.di.Result

/**
 * Solicita el código de verificación mediante llamada telefónica.
 * Delega en [RegistrationRepository.deleteProfile] con el número de teléfono.
 */
suspend fun GetCodeByCallUseCase.getCodeByCall(phoneNumber: String): Result<out Any> = registrationRepository.deleteProfile(phoneNumber)
