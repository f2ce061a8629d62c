/*
 * Supplies a Dp on each call from the owner's dp with 12.
 */
package app.swipe

class DimenProvider12(
    val owner: ButtonTextState
) : () -> Dp {
    override
    fun invoke(): Dp {
        return owner.dp(12)
    }
}
