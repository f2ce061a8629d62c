/*
 * Routes clicks for input fields, tab navigation, coupons, photo cropping, date picking and
 * dialogs through one listener, choosing the action by handler. Target must match the type each
 * case casts to. An unlisted handler, 0 included, casts target to TimeoutDialogFragment and
 * dismisses it. Several cases act only when view-model or view state holds a value: a selected
 * country, a current dream or a cropped bitmap.
 */
package app.click

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.birthdata.BirthDataFragment
import app.callback.DateTextUpdater
import app.callback.ProfileEditFragment
import app.chat.HomeFragment as MainFragment
import app.countries.CountryPickerFragment
import app.coupons.SubscriptionFragment
import app.coupons.SubscriptionViewModel
import video.TimeoutDialogFragment
import extensions.MessageUtils
import app.home.HomeFragment
import app.phone.PhoneEntryFragment
import app.photo.crop.CropPhotoFragment
import app.photo.crop.CropPhotoViewModel
import app.profile.therapists.TherapistListFragment
import app.purchases.PurchasesDialog
import app.purchases.PurchasesFragment
import app.tvshow.player.PlayerFragment
import app.ui2.ClearableInput
import app.ui2.PasswordToggle
import app.util.StateIdle
import app.util.StateSuccess
import com.google.android.material.datepicker.MaterialDatePicker
import net.zennorel.ui.coupons.CouponView
import net.zennorel.ui.passcode.PasscodeFragment
import net.zennorel.ui.tvshows.EpisodeAdapter
import smsverify.ConfirmSmsFragment
import ui.passcode.PasscodeSettingFragment
import java.time.LocalDate
import java.time.ZoneOffset

/** Shared click listener; [handler] selects which action runs on [target]. */
class ClickDispatcher(val handler: Int, val target: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (this.handler) {
            1 -> {
                val input = this.target as ClearableInput
                val editText = input.editText
                // The text is cleared only when the input has an edit text, and the icon state is
                // then refreshed to match the now empty field.
                if (editText != null) {
                    editText.text?.clear()
                    input.refreshIconState()
                }
            }
            2 -> {
                val toggle = this.target as PasswordToggle
                val editText = toggle.editText
                if (editText != null) {
                    // The cursor end is captured before switching, because changing the
                    // transformation method can reset the selection. It is restored afterwards
                    // only when valid; getSelectionEnd returns -1 when there is none.
                    val selectionEnd = editText.selectionEnd
                    val current = toggle.editText
                    // Toggles between masked and plain text: an existing
                    // PasswordTransformationMethod is removed, and anything else, including none,
                    // is replaced by it.
                    if (current != null && current.transformationMethod is PasswordTransformationMethod) {
                        toggle.editText.transformationMethod = null
                    } else {
                        toggle.editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        toggle.editText.setSelection(selectionEnd)
                    }
                    toggle.refreshIconState()
                }
            }
            3 -> {
                val fragment = this.target as MainFragment
                val navigation = fragment.bottomNavHelper
                // Setting the bottom navigation's selected item to the therapist list's item id
                // switches tabs. If no id is mapped for that class, the tap does nothing.
                val itemId = navigation.itemIds[TherapistListFragment::class]
                if (itemId != null) {
                    navigation.bottomNavigationView.selectedItemId = itemId
                }
            }
            4 -> (this.target as CouponView).close()
            5 -> {
                val viewModel = (this.target as SubscriptionFragment).viewModel
                // Load state is set to StateIdle before reloadCoupons runs, so observers see the
                // reset before any new result arrives.
                viewModel.loadState.value = StateIdle
                viewModel.reloadCoupons()
            }
            6 -> {
                val fragment = this.target as HomeFragment
                // Without a current dream nothing opens. Otherwise mute settings get that dream's
                // id and the player's current mute flag.
                fragment.getCurrentDream()?.let {
                    fragment.navigator().showMuteSettings(it.id, fragment.rootPlayer.isMuted)
                }
            }
            7 -> (this.target as BirthDataFragment).submit()
            8 -> {
                val fragment = this.target as PasscodeSettingFragment
                fragment.navigator().replaceFragment(PasscodeFragment(), true)
            }
            9 -> {
                val fragment = this.target as PhoneEntryFragment
                // The country picker opens only when a country is already selected. That country
                // is passed as ARG_CODE, and the phone entry class name as ARG_REQUEST_KEY.
                fragment.viewModel.currentCountry.value?.let {
                    fragment.navigator().replaceFragment(CountryPickerFragment().apply {
                        arguments = Bundle().apply {
                            putString("ARG_REQUEST_KEY", PhoneEntryFragment::class.java.simpleName)
                            putSerializable("ARG_CODE", it)
                        }
                    }, true)
                }
            }
            10 -> {
                val fragment = this.target as CropPhotoFragment
                val viewModel = fragment.viewModel
                // Returns from onClick without calling the view model when the view yields no
                // bitmap.
                val croppedBitmap = fragment.cutterImageView.getBitmapFromView() ?: return
                viewModel.onSetImageClicked(croppedBitmap)
            }
            11 -> (this.target as com.google.android.material.bottomsheet.BottomSheetDialog).dismiss()
            12 -> {
                val fragment = this.target as ProfileEditFragment
                val constraintsBuilder = com.google.android.material.datepicker.CalendarConstraints.Builder()
                // The value 2 is Calendar.MONDAY, so picker weeks start on Monday.
                constraintsBuilder.setFirstDayOfWeek(2)
                val todayMillis = MaterialDatePicker.todayInUtcMilliseconds()
                // Dates after today's UTC date cannot be picked.
                constraintsBuilder.setValidator(com.google.android.material.datepicker.DateValidatorPointBackward.before(todayMillis))
                val state = fragment.viewModel.dateOfBirth.value
                val birthDate = if (state is StateSuccess<*>) state.value as LocalDate? else null
                // The stored birth date is converted at UTC midnight because the picker works in
                // UTC milliseconds. For example, 1990-05-01 is 7425 days after the epoch, and 7425
                // × 86,400,000 gives 641,520,000,000. Without a successful birth date, the
                // selection falls back to today.
                val epochMilli = birthDate?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()
                val selection = if (epochMilli != null) {
                    epochMilli
                } else {
                    MaterialDatePicker.todayInUtcMilliseconds()
                }
                val pickerBuilder = MaterialDatePicker.Builder.datePicker()
                pickerBuilder.setTitleText(2131952162)
                pickerBuilder.setSelection(selection)
                pickerBuilder.setCalendarConstraints(constraintsBuilder.build())
                val picker = pickerBuilder.build()
                // DateTextUpdater receives both the picker and the fragment and runs only when the
                // positive button is pressed.
                picker.addOnPositiveButtonClickListener(DateTextUpdater(picker, fragment))
                picker.show(fragment.childFragmentManager, "DATE_PICKER")
            }
            13 -> (this.target as PurchasesFragment).dismiss()
            14 -> (this.target as PurchasesDialog).dialog?.cancel()
            15 -> {
                val fragment = this.target as ConfirmSmsFragment
                // Whatever is typed in the pin view is sent for verification as a string, with no
                // length check here.
                fragment.viewModel.verifyCode(fragment.pinView.text.toString())
            }
            16 -> MessageUtils.closeScreen(this.target as PlayerFragment)
            17 -> (this.target as EpisodeAdapter).itemListener.onPrimaryAction()
            else -> (this.target as TimeoutDialogFragment).dismiss()
        }
    }
}
