/*
 * Opens the app's screens through one FragmentManager, either by replacing the fragment in
 * R.id.mainContainer or by showing a DialogFragment tagged with its class's canonical name. Most
 * public methods build a fragment from its factory and route it into one of these two paths, and
 * several are only other names for another method. Dialog tags let dismissDialog and
 * showPaymentStatus find a shown dialog again, and savedStates lets saveFragmentState and showHome
 * carry the home screen's state across replacements.
 */
package app.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseFragment
import app.birthdata.HoroscopeFragment
import app.booking.sheet.BookingSlotSheet
import app.booking.sheet.Destination
import app.booking.sheet.DisplayMode
import app.chat.HomeFragment as ChatHomeFragment
import app.chat.model.OpponentProfile
import app.coupons.CouponDetailFragment
import app.home.HomeFragment
import app.photo.crop.CropPhotoFragment
import app.profile.therapists.ChatMode
import app.profile.therapists.ChooseMode
import app.profile.therapists.TherapistListFragment
import app.profile.therapists.TherapistProfileFragment
import app.purchases.ErrorHandler
import app.purchases.PaymentState
import app.purchases.PriceFragment
import app.purchases.PurchasesDialog
import app.purchases.PurchasesFragment
import app.therapist.ReminderFragment
import app.tvshow.player.TvShowFragment
import dream.api.Assessment
import garrodex.calendar.DreamVisualizationFragment
import garrodex.calendar.MoodSheetFragment
import net.zennorel.R
import net.zennorel.ui.chat.ChatFragment
import net.zennorel.ui.tvshows.EpisodeFragment
import java.time.LocalDate
import kotlin.reflect.KClass

class FragmentNavigator(val fragmentManager: FragmentManager) {

    // Saved fragment states, keyed by the fragment's class name.
    val savedStates = LinkedHashMap<String, Fragment.SavedState>()

    // Pops the whole back stack.
    fun popBackStack() {
        // Passing a null name with the inclusive flag removes every entry, down to the first
        // transaction added to the back stack; the pop runs asynchronously.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun dismissDialog(fragmentClass: Class<out Fragment>, stateLost: Boolean) {

        // The canonical name is the tag showDialog gives a dialog; if no fragment has it, or the
        // one found is not a DialogFragment, nothing happens.
        val fragment = fragmentManager.findFragmentByTag(fragmentClass.canonicalName)

        if (fragment is DialogFragment) {
            // dismissAllowingStateLoss still works after the activity's state is saved, where
            // dismiss would throw.
            if (stateLost) fragment.dismissAllowingStateLoss()
            else fragment.dismiss()
        }
    }

    /**
     * Dialogs are not placed in this container, so this returns the page under any open dialog.
     */
    fun getCurrentFragment(): Fragment? = fragmentManager.findFragmentById(R.id.mainContainer)

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {

        val transaction = fragmentManager.beginTransaction()
        // Without the back-stack entry, back does not return to the replaced fragment.
        if (addToBackStack) transaction.addToBackStack(null)

        // commit() schedules the transaction, so the new fragment is not yet attached when this
        // method returns.
        transaction
            .replace(R.id.mainContainer, fragment, null)
            .commit()
    }

    fun showDialog(fragment: DialogFragment) {

        // After the state is saved the dialog is dropped, not queued.
        if (fragmentManager.isStateSaved) return

        fragment.show(fragmentManager, fragment::class.java.canonicalName)
    }

    fun showPaymentStatus(paymentState: PaymentState) {

        val tag = ErrorHandler::class.java.canonicalName
        val f = fragmentManager.findFragmentByTag(tag)

        // An ErrorHandler already shown is updated in place, so repeated payment states do not
        // stack a second error dialog.
        if (f is ErrorHandler) {
            f.setPaymentState(paymentState)
            return
        }

        showDialog(
            fragment = ErrorHandler.Factory.create(paymentState)
        )
    }

    fun showMoodRating(requestKey: String, assessment: Assessment?) {
        showDialog(
            fragment = MoodSheetFragment.Factory.create(requestKey, assessment)
        )
    }

    /**
     * Same arguments as showTherapistBookingSheet, but FULLSCREEN and pushed as a page on the back
     * stack instead of shown as a dialog.
     */
    fun showTherapistBookingFullScreen(therapist: OpponentProfile, date: LocalDate, destination: Destination) {
        replaceFragment(
            fragment = BookingSlotSheet.Factory.newInstance(
                therapistUuid = therapist.uuid,
                therapistName = therapist.name,
                therapistImage = therapist.image,
                date = date,
                destination = destination,
                null,
                viewType = DisplayMode.FULLSCREEN,
                null
            ),
            true
        )
    }

    fun showTherapistBookingSheet(therapist: OpponentProfile, date: LocalDate, destination: Destination) {
        showDialog(
            fragment = BookingSlotSheet.Factory.newInstance(
                therapistUuid = therapist.uuid,
                therapistName = therapist.name,
                therapistImage = therapist.image,
                date = date,
                destination = destination,
                null,
                viewType = DisplayMode.SHEET,
                null
            )
        )
    }

    fun showChat(chatUuid: String, fromDream: Boolean) {
        replaceFragment(
            fragment = ChatFragment.Factory.createInstance(
                chatUuid, fromDream
            ),
            true
        )
    }

    /**
     * Not added to the back stack, so back does not return to the screen it replaces.
     */
    fun showFirstChoose() {
        replaceFragment(
            fragment = TherapistListFragment.newInstance(false, ChatMode.FIRST_CHOOSE, null),
            false
        )
    }

    /** Opens the first screen of a new profile: the first choice of a therapist. */
    fun openStartScreen() = showFirstChoose()

    // The names the therapist screens' handlers open the chats tab, a chat and the booking by.
    fun openMainScreen() = showJournal()

    fun openChat(chatUuid: String, fromDream: Boolean) = showChat(chatUuid, fromDream)

    /**
     * showScheduleSheet opens the dialog form and showBookingSheet, below, the full-screen form of
     * the same booking screen.
     */
    fun showScheduleSheet(therapist: OpponentProfile, date: LocalDate, destination: Destination) =
        showTherapistBookingSheet(therapist, date, destination)

    fun showBookingSheet(therapist: OpponentProfile, date: LocalDate, destination: Destination) =
        showTherapistBookingFullScreen(therapist, date, destination)

    /** The therapist who answered a dream, in view mode. */
    fun showExpert(uuid: String, inSession: Boolean) = replaceFragment(
        fragment = TherapistProfileFragment.Factory.createInstance(uuid, null, inSession, ChooseMode.VIEW),
        true
    )

    fun showItemDetail(uuid: String) {
        showDialog(
            fragment = CouponDetailFragment.Factory.create(uuid)
        )
    }

    /**
     * The request key is the target's simple class name, so targets of the same class share one
     * key.
     */
    fun showImageCrop(targetFragment: BaseFragment, imagePath: String) {
        showDialog(
            fragment = CropPhotoFragment.Factory.create(
                requestKey = targetFragment.javaClass.simpleName,
                path = imagePath
            )
        )
    }

    fun showJournal() {
        val fragment = ChatHomeFragment()
        val bundle = Bundle()
        bundle.putBoolean("ARG_FROM_DREAM", false)
        fragment.arguments = bundle
        // Like showHome, the journal replaces the current page without a back-stack entry.
        replaceFragment(
            fragment = fragment,
            addToBackStack = false
        )
    }

    fun showDreamDetail(id: Int, showVisualization: Boolean) {
        replaceFragment(
            fragment = DreamVisualizationFragment.Factory.create(id, showVisualization),
            addToBackStack = true
        )
    }

    fun showEpisodeDetail(showId: Int, episodeId: Int) {
        val fragment = EpisodeFragment.Factory.create(showId, episodeId)
        replaceFragment(fragment, true)
    }

    // Keeps the fragment's state under its qualified class name, the key showHome restores from.
    fun saveFragmentState(fragment: Fragment) {
        // A null result from saveFragmentInstanceState leaves any earlier entry for that class in
        // place.
        fragmentManager.saveFragmentInstanceState(fragment)?.let { savedStates[fragment::class.qualifiedName!!] = it }
    }

    fun removeFragmentStateCache(fragmentClass: KClass<out Fragment>) {
        // Removing HomeFragment's entry makes the next showHome start fresh.
        savedStates.remove(fragmentClass.qualifiedName)
    }

    fun showHome() {
        val home = HomeFragment()
        // A missing entry gives setInitialSavedState null, so the home screen starts fresh; the
        // entry is kept after use, so each later showHome restores the same snapshot until it is
        // saved again or removed.
        home.setInitialSavedState(savedStates[HomeFragment::class.qualifiedName])

        replaceFragment(home, false)
    }

    fun showZodiacSign(index: Int) {
        replaceFragment(
            fragment = HoroscopeFragment.Factory.create(
                index = index
            ),
            addToBackStack = true
        )
    }

    fun showReminderPicker(targetFragment: BaseFragment) {
        // The reminder picker opens as a page on the back stack and, as in showImageCrop, receives
        // the target's simple class name.
        replaceFragment(
            fragment = ReminderFragment.Factory.create(targetFragment.javaClass.simpleName),
            addToBackStack = true
        )
    }

    fun showPriceDialog(price: Float?) {
        showDialog(PriceFragment.Factory.create(price))
    }

    /**
     * Same profile screen as showExpert, but in ChooseMode.CHOOSE and with the two flags passed
     * through as given.
     */
    fun showChoose(uuid: String, clearch: Boolean?, booking: Boolean?) {
        replaceFragment(
            fragment = TherapistProfileFragment.Factory.createInstance(uuid, clearch, booking, ChooseMode.CHOOSE),
            true
        )
    }

    fun showMuteSettings(showId: Int, muted: Boolean) {
        replaceFragment(
            fragment = TvShowFragment.Factory.create(showId, muted),
            addToBackStack = true
        )
    }

    companion object {

        /**
         * Uses dismiss, not the state-loss variant, for each of the three purchase dialogs; any
         * not found by its tag is skipped.
         */
        fun dismissAllDialogs(navigator: FragmentNavigator) {
            navigator.dismissDialog(PriceFragment::class.java, false)
            navigator.dismissDialog(PurchasesFragment::class.java, false)
            navigator.dismissDialog(PurchasesDialog::class.java, false)
        }
    }

    // The therapist list opens the new therapists and a therapist's profile by these names.
    fun load(targetFragment: BaseFragment) = showReminderPicker(targetFragment)

    fun postItems(uuid: String, clearch: Boolean?, booking: Boolean?) = showChoose(uuid, clearch, booking)
}
