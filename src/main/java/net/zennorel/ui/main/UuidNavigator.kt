/*
 * Opens the choose screen for a uuid and passes null for both other arguments.
 */
package net.zennorel.ui.main

class UuidNavigator(private val activity: MainActivity) : (String) -> Unit {

    override fun invoke(uuid: String) {
        activity.fragmentNavigator.showChoose(uuid, null, null)
    }
}
