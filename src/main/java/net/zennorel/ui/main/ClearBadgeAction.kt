package net.zennorel.ui.main

import app.navigation.dismissAllDialogs

class ClearBadgeAction(
    private val activity: MainActivity
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        // Open dialogs are dismissed first so the price dialog is not stacked on top of them.
        activity.fragmentNavigator.dismissAllDialogs()
        activity.fragmentNavigator.showPriceDialog(null)
    }
}
