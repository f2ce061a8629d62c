package app.auth

/**
 * Body of the phone registration (POST users). The composed device name goes in deviceName and
 * again in deviceModel.
 */
data class UserRegistrationRequest(
    val appsFlyerUid: String?,
    val deviceName: String,
    val deviceId: String,
    val osVersion: String,
    val countryCode: String,
    val phone: String,
    val isoCode: String,
    val appVersion: String,
    val deviceModel: String,
)
