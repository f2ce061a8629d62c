package net.zennorel.ui.main

/**
 * Opens the item detail screen for the given uuid.
 */
class UuidSelector(private val activity: MainActivity) : (String) -> Unit {

    override fun invoke(uuid: String) {
        activity.fragmentNavigator.showItemDetail(uuid = uuid)
    }
}
