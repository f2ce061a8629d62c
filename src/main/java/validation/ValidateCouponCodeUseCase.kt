package validation

/**
 * Holds the length a coupon code must have.
 */
class ValidateCouponCodeUseCase(
    val codeLength: Int
)
