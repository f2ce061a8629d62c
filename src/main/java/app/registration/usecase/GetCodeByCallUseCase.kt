package app.registration.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.RegistrationRepository

/**
 * UseCase que solicita la verificación vía llamada telefónica en vez de SMS.
 */
class GetCodeByCallUseCase(
    val registrationRepository: RegistrationRepository,
    val schedulerProvider: AppDispatchers
)
