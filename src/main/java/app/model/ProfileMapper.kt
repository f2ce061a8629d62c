package app.model

import app.profile.BaseProfile
import app.response.ServerDateUtils
import java.time.LocalDateTime

/**
 * Maps a BaseProfile to the UI model, filling fixed defaults where the server omitted values.
 * PurchasesViewModel.valueOf throws IllegalArgumentException on an unknown status, and so does
 * BalanceType.valueOf on an unknown balance type.
 */
fun toProfile(baseProfile: BaseProfile) = UserProfile(
    email = baseProfile.email,
    nickname = baseProfile.nickname,
    phoneNumber = baseProfile.phoneNumber ?: "",
    avatarUrl = baseProfile.avatarUrl,
    status = PurchasesViewModel.valueOf(baseProfile.status),
    questionnaireStatus = baseProfile.questionnaireStatus,
    initTherapy = baseProfile.initTherapy,
    paymentRequired = baseProfile.paymentRequired ?: false,
    balanceType = BalanceType.valueOf(baseProfile.balanceType ?: BalanceType.MINUTE.name),
    zodiac = baseProfile.zodiac?.let{ zodiac ->
        SmsVerifyViewModel(zodiac.name, zodiac.icon)
    },
    toolbarImage = baseProfile.toolbarImage,
    birthday = baseProfile.birthday?.let { date ->
        LocalDateTime.parse(date, ServerDateUtils.getServerDateFormatter())
    },
    emailOptIn = baseProfile.emailOptIn ?: false

)
