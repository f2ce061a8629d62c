/*
 * Closes every dialog open on the activity's fragment navigator, then shows the price dialog with
 * a null argument.
 */
package net.zennorel.ui.main

import app.navigation.FragmentNavigator

class ClearBadgeAction(
    private val activity: MainActivity
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        FragmentNavigator.dismissAllDialogs(activity.fragmentNavigator)
        activity.fragmentNavigator.showPriceDialog(null)
    }
}
