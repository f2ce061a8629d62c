package app.model

enum class UserStatus {
    THERAPY
}
