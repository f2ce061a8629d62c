/*
 * Callback that re-enables the fragment's save click listener when invoked.
 */
package app.callback

internal class FlagSetterAction(private val owner: AvatarFragment) : Function1<Unit, Unit> {
    override fun invoke(i: Unit) {
        owner.saveClickListener.enabled = true
    }
}
