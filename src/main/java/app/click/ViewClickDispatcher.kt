/*
 * Routes clicks from one View.OnClickListener class to many screen actions, with the branch picked
 * by the integer kind fixed at construction. On each click, target is cast to the type that branch
 * expects, so a kind paired with the wrong target fails with ClassCastException only when clicked.
 * No state is held here between clicks.
 */
package app.click

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.birthdata.HoroscopeFragment
import birthdata.SignAdapter
import birthdata.SignPickListener
import app.booking.sheet.BookingSlotSheet
import app.booking.sheet.StatsFragment
import com.facebook.login.DeviceAuthDialog
import com.facebook.login.widget.ToolTipPopup
import com.google.android.material.datepicker.w_2
import app.coupon.Coupon
import app.coupons.CouponDetailFragment
import app.coupons.SubscriptionFragment
import dialogs.DialogShowListener
import app.navigation.ToolbarController
import net.zennorel.ui.chat.ChatFragment
import app.phone.PhoneEntryFragment
import app.tvshow.player.EpisodeGridAdapter
import app.tvshow.player.PlayerFragment
import app.callback.ProfileEditFragment
import app.purchases.ErrorHandler
import app.purchases.PurchaseResultEvent
import smsverify.ConfirmSmsFragment
import app.util.Event
import app.util.StateSuccess
import app.profile.therapists.TherapistListFragment
import app.profile.therapists.TherapistProfileFragment
import extensions.BottomSheetHelper
import app.navigation.FragmentNavigator
import net.zennorel.R

/**
 * Kinds 0 to 19 have their own branches; any other value falls to the episode grid holder branch.
 */
class ViewClickDispatcher(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> androidx.media3.ui.c_2.a(target as androidx.media3.ui.c_2)
            1 -> { target as androidx.media3.ui.c_2.f_2
                val position = target.bindingAdapterPosition; val controlView = target.`this$0`; val anchor = controlView.z
                // Rows 0 and 1 call e with g or i and the anchor. Any other position dismisses k,
                // including -1 for an unbound holder.
                when (position) { 0 -> controlView.e(controlView.g, anchor!!); 1 -> controlView.e(controlView.i, anchor!!); else -> controlView.k.dismiss() }
            }
            2 -> DeviceAuthDialog.g(target as DeviceAuthDialog, v)
            3 -> ToolTipPopup.a(target as ToolTipPopup, v)
            4 -> { target as w_2
                target.P.isEnabled = target.f().V()
                val toggleButton = target.N
                toggleButton.toggle()
                val picker = target
                // B flips between 1 and 0, and any value other than 1 becomes 1. For example, 1
                // gives 0, while 0 or 2 gives 1.
                picker.B = if (picker.B == 1) 0 else 1
                // j and then i run after B is updated, so both see the new value.
                picker.j(toggleButton)
                picker.i()
            }
            // When fm.d holds entries, fm.v is called with p_2(-1, 0). When d is null or empty,
            // the activity finishes instead.
            5 -> { target as ToolbarController; target.activity.let { activity -> val fm = activity.supportFragmentManager; if (fm.d != null && fm.d.size > 0) fm.v(fm.p_2(-1, 0), false) else activity.finish() } }
            6 -> { target as BookingSlotSheet; target.dialog?.dismiss() }
            7 -> { target as StatsFragment; target.viewModel.refresh() }
            8 -> { target as ChatFragment; target.viewModel.retry() }
            // The click does nothing unless couponState holds a StateSuccess. On success it copies
            // the code and then posts the partner URL as an Event.
            9 -> { target as CouponDetailFragment; val vm = target.viewModel; val sv = vm.couponState.d(); if (sv is StateSuccess<*>) { val d = sv.data as Coupon; vm.couponInteractor.clipboard.copy(d.code); vm.openLinkEvent.j(Event(d.partner.url)) } }
            10 -> { target as SubscriptionFragment; FragmentNavigator.navigateBack(target) }
            11 -> { target as HoroscopeFragment
                val dialog = com.google.android.material.bottomsheet.b_2(target.requireContext(), R.style.ZodiacSignsBottomSheetDialogTheme)
                val view = View.inflate(target.context, R.layout.bottom_sheet_zodiac_signs, null)
                val adapter = SignAdapter(target.requestBuilder)
                adapter.onSignClick = SignPickListener(target, dialog)
                val list = view.findViewById<RecyclerView>(R.id.recycler_zodiac_signs)
                list.setHasFixedSize(true)
                list.adapter = adapter
                // A null signs value becomes an empty list, so the sheet still opens with no rows.
                val signs = target.viewModel.signs.d() ?: emptyList()
                // Clearing before addAll keeps rows from repeating when the adapter is refilled.
                adapter.items.clear()
                adapter.items.addAll(signs)
                adapter.notifyDataSetChanged()
                // Content and the show listener are set before show() so they are in place when
                // the dialog first appears.
                dialog.setContentView(view)
                dialog.setOnShowListener(DialogShowListener(dialog, 1))
                BottomSheetHelper.configure(dialog)
                dialog.show()
            }
            // The button is disabled before submitting to block repeat taps, and nothing in this
            // branch enables it again.
            12 -> { target as PhoneEntryFragment; v.isEnabled = false; val vm = target.viewModel; vm.submitPhoneNumber(target.textPhone.text.toString()) }
            13 -> { target as TherapistListFragment; target.openTherapist(target.viewModel.selectedTherapist) }
            14 -> { target as TherapistProfileFragment; target.viewModel.startBooking() }
            15 -> { target as ProfileEditFragment; target.saveProfile() }
            // The listener may be null, and the dialog is dismissed either way.
            16 -> { target as ErrorHandler; target.listener?.onRetryClick(); target.dismiss() }
            17 -> { target as PurchaseResultEvent; target.listener?.onContinueClick(); target.dismiss() }
            // As with phone entry, the view stays disabled after the resend request.
            18 -> { target as ConfirmSmsFragment; v.isEnabled = false; val vm = target.viewModel; vm.resendCode() }
            // When currentEpisode() returns null, the click does nothing.
            19 -> { target as PlayerFragment; target.currentEpisode()?.let { target.navigator.openEpisode(it.id, target.viewModel.showId) } }
            else -> { target as EpisodeGridAdapter.EpisodeGridViewHolder; target.bindingAdapterPosition.takeIf { it != -1 }?.let { val adapter = target.`this$0`; adapter.onItemClick?.invoke(adapter.items[it]) } }
        }
    }
}
