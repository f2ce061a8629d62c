/*
 * On purchase completion, asks the navigator to show a PurchaseResultEvent dialog.
 */
package app.purchases

import app.navigation.FragmentNavigator

class PurchaseCompletedLambda(private val viewModel: FragmentNavigator) :
    (Unit) -> Unit {
    override fun invoke(it: Unit) {
        viewModel.showDialog(PurchaseResultEvent())
    }
}
