package net.zennorel.ui.main

/**
 * Dismisses every open dialog.
 */
class StateReset(private val activity: MainActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        activity.fragmentNavigator.dismissAllDialogs()
    }
}
