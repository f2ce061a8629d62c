/*
 * Opens the price dialog with a null argument on each Unit emission.
 */
package app.home

class UnitCallback(private val fragment: HomeFragment) : Function1<Unit, Unit> {
    override fun invoke(unit: Unit) {
        fragment.navigator().showPriceDialog(null)
    }
}
