package app.model

/**
 * Service information.
 *
 * @param deviceId Id of our device.
 * @param deviceType Type of our device.
 * @param os OS name of our device.
 * @param type Type of our service.
 */
data class ServiceInformation(
    val deviceId: String,
    val deviceType: String = "ANDROID",
    val os: String,
    val type: String
)
