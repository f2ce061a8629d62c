package app.registration.usecase

import app.auth.AuthChannelResponse
import app.crypto.SmsSigner
import app.di.Result
import app.util.RetrofitUtils
import net.zennorel.data.model.exception.MaxSmsRetriesException
import retrofit2.HttpException

/**
 * Solicita el envío del SMS de verificación.
 *
 * Proceso en dos pasos:
 * 1. Recupera el canal de autenticación, necesario para firmar con [SmsSigner]
 * 2. Envía el teléfono firmado a la API → el servidor dispara el SMS con el código
 *
 * Mapea códigos de error del backend a excepciones tipadas:
 * - 3065 → [MaxSmsRetriesException]
 */
suspend fun ConfirmSmsUseCase.requestSms(phoneNumber: String): Result<out Any> {

    // Paso 1: obtiene el canal de autenticación
    val result = registrationRepository.getProfile(phoneNumber)
    return when (result) {
        is Result.Success -> {
            // Assumes the Success value is an AuthChannelResponse; any other type throws
            // ClassCastException.
            val channel = (result.value as AuthChannelResponse).channel
            // Stored before the SMS request, so session stays set even if renameProfile fails;
            // confirmCode reads it.
            session = channel // guarda para usar en confirmCode

            // Paso 2: firma el teléfono con los datos del canal y solicita el SMS
            val phoneSigned = SmsSigner.sign(channel.id, channel.inn, channel.out, secretKey, phoneNumber)
            // The channel must come from this same response, because confirmCode signs with the
            // stored one.
            when (val data = registrationRepository.renameProfile(phoneSigned, phoneNumber)) {
                is Result.Success -> Result.success(Unit) // SMS enviado
                is Result.Failure -> {
                    data.exception?.let { t ->
                        if (t is HttpException) {
                            val errorResponse = RetrofitUtils.parseResponse(t.response()?.errorBody())
                            if (errorResponse != null) {
                                // The detailMessage field is preferred; detail is only the
                                // fallback.
                                val detail = errorResponse.detailMessage ?: errorResponse.detail
                                // Only 3065 gets a typed exception; every other status becomes a
                                // plain Exception carrying the detail.
                                return if (errorResponse.status == 3065) {
                                    Result.Failure(MaxSmsRetriesException(detail)) // límite de reenvíos SMS
                                } else {
                                    Result.Failure(Exception(detail))
                                }
                            }
                        }
                    }
                    // Non-HTTP failures, or bodies that do not parse, pass through unchanged.
                    data
                }
            }
        }
        is Result.Failure -> {
            result.exception?.let { t ->
                if (t is HttpException) {
                    val errorResponse = RetrofitUtils.parseResponse(t.response()?.errorBody())
                    if (errorResponse != null) {
                        // Channel lookup errors map no status codes, only the server detail.
                        return Result.failure(Exception(errorResponse.detail))
                    }
                }
            }
            result
        }
    }
}
