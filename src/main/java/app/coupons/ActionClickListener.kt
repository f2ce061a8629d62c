/*
 * Shares a horoscope image and handles four kinds of button clicks with one listener class. Each
 * companion factory fixes the integer kind and stores its three arguments as Any. onClick casts
 * them back to the types for that kind, so a factory and its branch must agree or the click throws
 * ClassCastException. Kinds 0 and 3 disable the tapped button and start a view model call. Kind 1
 * shares the horoscope of the selected tab, and kind 2 applies the chosen languages and closes the
 * sheet.
 */
package app.coupons

import android.view.View
import android.widget.Button
import androidx.lifecycle.viewModelScope
import app.birthdata.HoroscopeFragment
import app.birthdata.ShareBitmapTarget
import app.horoscope.model.Horoscope
import app.profile.therapists.TherapistListFragment
import app.profile.therapists.TherapistSelectAdapter
import app.purchases.PurchasesDialog
import app.util.Event
import extensions.MessageUtils
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch
import net.zennorel.R

/**
 * Without an image URL, it shows an error message and returns. Otherwise Glide decodes the image
 * as a bitmap and hands it to ShareBitmapTarget with a file name built from the zodiac slug and
 * id; slug "leo" and id 7 give "leo_7.jpeg".
 */
fun Horoscope.shareHoroscope(fragment: HoroscopeFragment) {
    // Copying the property into a local lets the null check below smart-cast it for the load call.
    val imageUrl = this.imageUrl

    if (imageUrl == null) {
        val message = fragment.getString(R.string.error_unable_to_share)
        MessageUtils.showMessage(fragment, message)

        return
    }

    Glide
        .with(fragment)
        .asBitmap()
        .load(imageUrl)
        .into(ShareBitmapTarget(fragment, "${zodiac.slug}_${id}.jpeg"))
}

class ActionClickListener(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
    private val third: Any,
) : View.OnClickListener {
    /**
     * Any kind other than 0, 1 or 2 falls into the else branch, which the kind-3 factory relies
     * on.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Subscription Fragment

                val button = first as Button
                val fragment = second as SubscriptionFragment
                val emailIntroText = third as TextInputEditText

                // The button is disabled before the coroutine starts, so repeated taps cannot
                // launch several subscribe calls; nothing here enables it again.
                button.isEnabled = false
                fragment.viewModel.viewModelScope.launch {
                    // An empty field with null text passes null to subscribe.
                    fragment.viewModel.subscribe(emailIntroText.text?.toString())
                }
            }
            1 -> {
                // Horoscope Fragment

                @Suppress("UNCHECKED_CAST")
                val horoscopes = first as Map<CharSequence?, Horoscope>
                val tabLayout = second as TabLayout
                val fragment = third as HoroscopeFragment

                // The key is the selected tab's title, so map keys must equal that text by equals.
                // With no selected tab, getTabAt returns null and the lookup uses a null key. A
                // missing entry does nothing.
                horoscopes[tabLayout.getTabAt(tabLayout.selectedTabPosition)?.text]?.shareHoroscope(
                    fragment
                )
            }
            2 -> {
                // Therapist List Fragment

                val fragment = first as TherapistListFragment
                val therapistLanguagesAdapter = second as TherapistSelectAdapter
                val sheetDialog = third as BottomSheetDialog

                fragment.viewModel.viewModelScope.launch {
                    fragment.viewModel.setLanguages(therapistLanguagesAdapter.getSelectedItems())
                }
                // The sheet is dismissed at once, without waiting for setLanguages to finish.
                sheetDialog.dismiss()
            }
            else -> {
                // PurchasesSheet

                val button = first as Button
                val fragment = second as PurchasesDialog
                val promoCodeView = third as TextInputEditText

                button.isEnabled = false
                fragment.viewModel.run {
                    // The loading state is set on the click itself, before the coroutine runs, so
                    // the loader shows without delay.
                    loadingState.value = Event(true)
                    viewModelScope.launch { applyCode(promoCodeView.text?.toString()) }
                }
            }
        }
    }

    companion object {
        fun viewClickListener(
            button: Button, fragment: SubscriptionFragment, emailIntroText: TextInputEditText
        ) = ActionClickListener(0, button, fragment, emailIntroText)

        fun viewClickListener(
            horoscopes: Map<CharSequence?, Horoscope>,
            tabLayout: TabLayout,
            fragment: HoroscopeFragment,
        ) = ActionClickListener(1, horoscopes, tabLayout, fragment)

        fun viewClickListener(
            fragment: TherapistListFragment,
            therapistLanguagesAdapter: TherapistSelectAdapter,
            sheetDialog: BottomSheetDialog,
        ) = ActionClickListener(2, fragment, therapistLanguagesAdapter, sheetDialog)

        fun viewClickListener(
            button: Button, purchasesSheet: PurchasesDialog, promoCodeView: TextInputEditText,
        ) = ActionClickListener(3, button, purchasesSheet, promoCodeView)
    }
}
