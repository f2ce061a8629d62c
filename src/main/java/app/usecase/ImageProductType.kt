/*
 * Each constant carries a fixed product code, read through productId when the packages list is
 * requested.
 */
package app.usecase

/**
 * The dream-image offer asked of the packages list: one image, or the weekly plan once the image
 * limit is reached. productId is the code the list is asked for.
 */
enum class ImageProductType(val productId: String) {
    SINGLE("dream_visualization"),
    WEEKLY("subscription_standard")
}
