package app.profile

/**
 * The profile type the server gives at login, stored as its name.
 */
enum class PhoneProfileType {
    USER
}
