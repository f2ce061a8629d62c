/*
 * Dismisses every dialog managed by the activity's fragment navigator.
 */
package net.zennorel.ui.main

import app.navigation.FragmentNavigator

class StateReset(private val activity: MainActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        FragmentNavigator.dismissAllDialogs(activity.fragmentNavigator)
    }
}
