/*
 * PERCENT must keep the server's spelling, since the value is matched by name.
 */
package app.coupon

/**
 * How a coupon's discount is given; the server sends its name.
 */
enum class DiscountType {
    PERCENT
}
