/*
 * Supplies a Dp on each call from the owner's dp with 11.
 */
package app.swipe

class DimenProvider11(
    val owner: ButtonTextState
) : () -> Dp {
    override
    fun invoke(): Dp {
        return owner.dp(11)
    }
}
