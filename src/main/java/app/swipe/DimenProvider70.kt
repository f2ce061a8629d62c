/*
 * Supplies a Dp on each call from the owner's dp with 70.
 */
package app.swipe

class DimenProvider70(
    val owner: ButtonTextState
) : () -> Dp {
    override
    fun invoke(): Dp {
        return owner.dp(70)
    }
}
