package app.registration.usecase

import app.crypto.SmsSigner
import app.di.Result
import analytics.AnalyticsEvent
import app.profile.PhoneProfileType
import app.util.RetrofitUtils
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.ActivationFailedCodeExpiredException
import net.zennorel.data.model.exception.ActivationFailedCodeInvalidException
import net.zennorel.data.model.exception.ActivationFailedMaxRetriesException
import net.zennorel.data.model.exception.EmptyProfileException
import retrofit2.HttpException

/**
 * Verifica el código SMS recibido.
 *
 * Proceso de verificación del código SMS:
 * 1. Firma [code] + datos del canal con [SmsSigner]
 * 2. Envía la firma al servidor para validar el código
 * 3. Si éxito → conecta WebSocket + fetch perfil del usuario ([getUserProfile])
 * 4. Si fallo → mapea el código de error del servidor a excepción tipada
 */
suspend fun ConfirmSmsUseCase.confirmCode(code: String, phoneNumber: String): Result<out Any> {
    // Without a channel saved by requestSms there is nothing to sign with, so this fails before
    // any network call.
    val channel = session ?: return Result.failure(Exception())

    // Firma el código con los datos del canal
    val sign = SmsSigner.sign(
        channel.id,
        channel.inn,
        channel.out,
        code.toByteArray(),
        phoneNumber
    )

    // Envía la firma al servidor para verificar el código
    val result = registrationRepository.saveProfile(sign, phoneNumber)

    return when (result) {
        is Result.Success -> {
            // Tracking and socket connect run before the session-type check, so a non-USER session
            // is still tracked and connected even though the call then returns a failure.
            analytics.track(AnalyticsEvent("sms_activate", null))
            socketRepository.connect()

            // Solo las sesiones de tipo USER cargan el perfil
            if (profileRepository.session != PhoneProfileType.USER) return Result.failure(EmptyProfileException())
            // The profile load runs on the ui dispatcher, and its Result becomes the result of
            // this whole call.
            withContext(schedulerProvider.ui()) { getUserProfile() }
        }
        is Result.Failure -> {
            // Mapea códigos de error del backend
            result.exception?.let { t ->
                if (t is HttpException) {
                    val errorResponse = RetrofitUtils.parseResponse(t.response()?.errorBody())
                    if (errorResponse != null) {
                        // Only an HttpException with a parseable error body is mapped: 3062, 3063
                        // and 3069 become typed exceptions, and any other status wraps the server
                        // detail.
                        return when (errorResponse.status) {
                            3062 -> Result.Failure(ActivationFailedMaxRetriesException())
                            3063 -> Result.Failure(ActivationFailedCodeExpiredException())
                            3069 -> Result.Failure(ActivationFailedCodeInvalidException())
                            else -> Result.Failure(Exception(errorResponse.detail))
                        }
                    }
                }
            }
            // Failures that are not HTTP, or whose body does not parse, are returned unchanged.
            result
        }
    }
}
