/*
 * Supplies a Dp on each call from the owner's dp with 18.
 */
package app.swipe

class DimenProvider18(
    val owner: ButtonTextState
) : () -> Dp {
    override
    fun invoke(): Dp {
        return owner.dp(18)
    }
}
