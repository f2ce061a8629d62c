/*
 * Routes taps from many screens through one listener. The integer handler chooses the action, and
 * target must be the type that case casts to, otherwise a ClassCastException is thrown at click
 * time. Handlers 2 to 17 have explicit cases. Any other value, including 0 and 1, falls through to
 * closing a TvShowFragment screen. Most cases make a single call that dismisses, closes or
 * navigates.
 */
package app.click

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.account.InfoFragment
import app.birthdata.BirthDataFragment
import app.birthdata.HoroscopeFragment
import app.booking.sheet.BookingSlotSheet
import app.callback.AvatarFragment
import app.callback.ProfileEditFragment
import app.countries.CountryPickerFragment
import extensions.MessageUtils
import app.phone.PhoneEntryFragment
import app.photo.crop.CropDialogFragment
import app.profile.therapists.NavigationHolder
import app.profile.therapists.TherapistProfileFragment
import app.purchases.PurchasesDialog
import app.tvshow.player.TvShowFragment
import app.util.StateSuccess
import com.facebook.FacebookButtonBase
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dream.api.Dream
import garrodex.calendar.DreamCalendarFragment
import garrodex.calendar.DreamVisualizationFragment
import net.zennorel.ui.garrodex.DreamAnalysisView
import onboarding.OnboardingFragment
import smsverify.ConfirmSmsFragment
import ui.passcode.PasscodeSettingFragment

/** Shared click listener; [handler] selects which action runs on [target]. */
class ClickActionDispatcher(val handler: Int, val target: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (this.handler) {
            2 -> (this.target as BookingSlotSheet).dismissSheet()
            3 -> MessageUtils.closeScreen(this.target as CountryPickerFragment)
            4 -> (this.target as DreamAnalysisView).onCheckClick?.invoke()
            5 -> {
                val fragment = this.target as DreamVisualizationFragment
                // The actionPending flag makes repeated taps do nothing while it is set. It is
                // raised before navigating, and delayActionReset is called afterwards.
                if (!fragment.actionPending) {
                    fragment.actionPending = true
                    val state = fragment.dreamViewModel.dreamState.value
                    // The mood rating receives the loaded dream's assessment only when the state
                    // is StateSuccess; in any other state it receives null.
                    val assessment = if (state is StateSuccess<*>) (state.value as Dream).assessment else null
                    fragment.navigator().showMoodRating(DreamVisualizationFragment::class.java.simpleName, assessment)
                    fragment.delayActionReset()
                }
            }
            // Collapsing the sheet goes through its BottomSheetBehavior rather than hiding the
            // view, so the sheet stays attached in its collapsed height.
            6 -> (this.target as DreamCalendarFragment).bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            7 -> (this.target as BirthDataFragment).submit()
            8 -> MessageUtils.closeScreen(this.target as HoroscopeFragment)
            9 -> {
                val fragment = this.target as OnboardingFragment
                // The phone entry screen replaces the current one and gets an empty Bundle as its
                // arguments, so it starts with no preset values.
                fragment.navigator().replaceFragment((PhoneEntryFragment() as Fragment).apply { arguments = Bundle() }, true)
            }
            10 -> (this.target as CropDialogFragment).dismiss()
            11 -> MessageUtils.closeScreen(this.target as TherapistProfileFragment)
            // The click is not handled here; it is forwarded to whatever action listener the
            // holder carries.
            12 -> (this.target as NavigationHolder).actionListener.onAction()
            13 -> (this.target as ProfileEditFragment).showPhotoOptions()
            14 -> (this.target as AvatarFragment).showPhotoOptions()
            // When the dialog is null, the safe call skips cancel and the tap does nothing.
            15 -> (this.target as PurchasesDialog).dialog?.cancel()
            16 -> (this.target as InfoFragment).navigator().replaceFragment(PasscodeSettingFragment(), true)
            17 -> MessageUtils.closeScreen(this.target as ConfirmSmsFragment)
            else -> MessageUtils.closeScreen(this.target as TvShowFragment)
        }
    }
}
