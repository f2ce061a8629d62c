/*
 * Renaming a constant changes the value that is sent, since its name is used.
 */
package app.model

/**
 * The kind of activation reported to service-information; its name is sent.
 */
enum class ServiceInfoType {
    APP_FIRST_ACTIVATION,
    APP_ACTIVATION
}
