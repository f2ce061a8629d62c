/*
 * Supplies a Dp on each call from the owner's dp with 21.
 */
package app.swipe

class DimenProvider21(
    val owner: ButtonTextState
) : () -> Dp {
    override
    fun invoke(): Dp {
        return owner.dp(21)
    }
}
