package net.zennorel.ui.main

/**
 * Opens the TV show of the id with its sound muted.
 */
class IntNavigator(private val activity: MainActivity) : (Int) -> Unit {

    override fun invoke(id: Int) {
        activity.fragmentNavigator.showMuteSettings(id, muted = true)
    }
}
