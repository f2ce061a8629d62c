package net.zennorel.ui.main

/**
 * Opens the mute settings for the id and fetches their data.
 */
class IntNavigator(private val activity: MainActivity) : (Int) -> Unit {

    override fun invoke(id: Int) {
        activity.fragmentNavigator.showMuteSettings(id, fetchData = true)
    }
}
