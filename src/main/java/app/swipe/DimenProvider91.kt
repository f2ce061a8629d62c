/*
 * Supplies a Dp on each call from the owner's dp with 91.
 */
package app.swipe

class DimenProvider91(
    val owner: ButtonTextState
) : () -> Dp {
    override
    fun invoke(): Dp {
        return owner.dp(91)
    }
}
