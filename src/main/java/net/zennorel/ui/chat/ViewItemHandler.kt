/*
 * Opens the therapist profile for the given uuid in view mode and replaces the current fragment
 * with it through the fragment's navigator.
 */
package net.zennorel.ui.chat

import app.profile.therapists.ChooseMode
import app.profile.therapists.TherapistProfileFragment

/**
 * Internal listener for [ChatFragment]
 */
class ViewItemHandler(private val fragment: ChatFragment) : Function1<String, Unit> {

    override fun invoke(uuid: String) {
        val fragmentInstance = TherapistProfileFragment.Factory.createInstance(uuid, null, null, ChooseMode.VIEW)
        fragment.navigator.replaceFragment(fragmentInstance, true)
    }

}
