package app.registration.usecase

import app.auth.ChannelResponse
import app.dispatchers.AppDispatchers
import analytics.Analytics
import net.zennorel.data.source.repositories.AuthRepository
import net.zennorel.data.source.repositories.UserProfileRepository
import net.zennorel.data.source.repositories.RegistrationRepository
import net.zennorel.data.source.repositories.ProfileRepository
import net.zennorel.data.source.repositories.SocketRepository

/**
 * UseCase principal del flujo SMS: solicita el SMS y luego verifica el código.
 *
 * Diseño:
 * - Usa [RegistrationRepository] para las llamadas HTTP de registro SMS
 * - [session] se guarda en [requestSms] para usarlo en [confirmCode]
 * - [secretKey] es una clave usada por [SmsSigner]
 *
 * Flujo típico:
 *   requestSms(phone) → confirmCode(code, phone) → perfil cargado
 *
 * Las funciones del caso de uso están definidas como extensiones en archivos separados.
 */
class ConfirmSmsUseCase(
    val registrationRepository: RegistrationRepository,  // API de registro SMS
    val userProfileRepository: UserProfileRepository,   // carga del perfil post-verificación
    val profileRepository: ProfileRepository,
    authRepository: AuthRepository,
    val socketRepository: SocketRepository,
    val analytics: Analytics,
    val schedulerProvider: AppDispatchers
) {
    /** Canal de autenticación recibido al solicitar el SMS. Null antes de [requestSms]. */
    var session: ChannelResponse? = null

    /** Clave usada por [SmsSigner] para firmar el teléfono. No confundir con el código SMS. */
    val secretKey = "YOUR_SMS_SIGNING_KEY".toByteArray()
}
