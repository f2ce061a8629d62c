package app.model

import app.profile.BaseProfile
import app.response.SERVER_DATE_FORMATTER
import java.time.LocalDateTime

/**
 * Maps a BaseProfile to the UI model, filling fixed defaults where the server omitted values.
 * ProfileStatus.valueOf throws IllegalArgumentException on an unknown status, and so does
 * BalanceType.valueOf on an unknown balance type.
 */
class ProfileMapper {
fun toProfile(baseProfile: BaseProfile) = UserProfile(
    email = baseProfile.email,
    nickname = baseProfile.nickname,
    phoneNumber = baseProfile.phoneNumber ?: "",
    avatarUrl = baseProfile.avatarUrl,
    status = ProfileStatus.valueOf(baseProfile.status),
    questionnaireStatus = baseProfile.questionnaireStatus,
    initTherapy = baseProfile.isInitTherapy,
    paymentRequired = baseProfile.paymentRequired ?: false,
    balanceType = BalanceType.valueOf(baseProfile.balanceType ?: BalanceType.MINUTE.name),
    zodiac = baseProfile.zodiac,
    toolbarImage = baseProfile.toolbarImage,
    birthday = baseProfile.birthday?.let { date ->
        LocalDateTime.parse(date, SERVER_DATE_FORMATTER)
    },
    isEmailOptIn = baseProfile.emailOptIn ?: false

)
}
