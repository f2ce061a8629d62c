/*
 * The constant names are the passed values, so they have to stay stable.
 */
package app.booking.sheet

/**
 * How the booking sheet is shown; passed as ARG_TYPE by name.
 */
enum class DisplayMode {
    FULLSCREEN,
    SHEET
}
