/*
 * Supplies a Dp on each call from the owner's dp with 10.
 */
package app.swipe

class DimenProvider10(
    val owner: ButtonTextState
) : () -> Dp {
    override
    fun invoke(): Dp {
        return owner.dp(10)
    }
}
