/*
 * One click listener shared by many screens, choosing its behaviour from an integer action code.
 * target and owner are untyped, and each case casts them to the pair it expects, so a listener
 * built with the wrong pair for its code throws ClassCastException on click. The list cases read
 * the holder's bindingAdapterPosition, ignore NO_POSITION, and then pass the row or its position
 * to a callback on the owner. Other codes drive a calendar, a camera permission prompt, debounced
 * navigation, SMS code confirmation, or a generic callback followed by cancelling a bottom sheet.
 */
package app.booking.sheet

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountFragment
import app.birthdata.ZodiacSignAdapter as BirthDataAdapter
import app.callback.AvatarFragment
import app.chat.ItemAdapter
import app.coupons.CouponAdapter
import app.navigation.FragmentNavigator
import app.home.TvShowAdapter
import app.profile.therapists.NavigationHolder
import app.purchases.PurchaseAdapter as PurchasesAdapter
import app.util.showMessage
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.kizitonwose.calendar.core.DayPosition
import garrodex.calendar.DreamCalendarFragment
import garrodex.calendar.DreamListAdapter
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import net.zennorel.ui.chat.MessagesAdapter
import app.chat.menu.TextMessageViewHolder
import app.chat.menu.ImageMessageViewHolder
import app.chat.menu.AudioMessageViewHolder as VoiceMessageViewHolder
// Case 6's holder is the row of a service offered in a chat, whose buy button is its one user
import app.chat.menu.ProductMessageHolder as FileMessageViewHolder
import smsverify.ConfirmSmsFragment
import java.time.LocalDate

class ViewClickListener(
    private val target: Any,
    private val action: Int,
    private val owner: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Any code not listed, such as 16, invokes target as an optional function (skipped when
        // null) and then cancels the owner bottom sheet dialog.
        when (action) {
            // Code 0 hides the error view first and then asks the booking sheet's view model to
            // reload.
            0 -> {
                val errorView = target as View
                val fragment = owner as BookingSlotSheet
                errorView.visibility = View.GONE
                fragment.viewModel.reload()
            }
            // Codes 1, 2, 7, 9, 10, 11 and 13 look up the clicked row in the owner adapter's list
            // and pass it to that adapter's optional callback; nothing happens when the callback
            // is null.
            1 -> {
                val holder = target as NavigationHolder.TherapistViewHolder
                val adapter = owner as NavigationHolder
                val pos = holder.bindingAdapterPosition
                // The check must come before the lookup, because NO_POSITION is -1 and would index
                // outside the list.
                if (pos != RecyclerView.NO_POSITION) {
                    val item = adapter.items[pos]
                    adapter.onItemClick?.invoke(item)
                }
            }
            2 -> {
                val holder = target as ItemAdapter.ItemViewHolder
                val parent = owner as ItemAdapter
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    parent.onItemClick?.invoke(parent.items[position])
                }
            }
            // Codes 3 to 5 pass only the position, not the item, to the MessageActionListener
            // method for text, image or voice rows.
            3 -> {
                val holder = target as TextMessageViewHolder
                val listener = owner as MessagesAdapter.MessageActionListener
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(listener::onTextMessageClick)
            }
            4 -> {
                val holder = target as ImageMessageViewHolder
                val listener = owner as MessagesAdapter.MessageActionListener
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(listener::onImageMessageClick)
            }
            5 -> {
                val holder = target as VoiceMessageViewHolder
                val listener = owner as MessagesAdapter.MessageActionListener
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(listener::onVoiceMessageClick)
            }
            // Code 6 casts the owner to MessagesCallback rather than MessageActionListener and
            // passes the position to onActionMessageClicked.
            6 -> {
                val holder = target as FileMessageViewHolder
                val listener = owner as MessagesAdapter.MessagesCallback
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(listener::onActionMessageClicked)
            }
            7 -> {
                val holder = target as CouponAdapter.CouponViewHolder
                val adapter = owner as CouponAdapter
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { position ->
                    adapter.onCouponClick?.invoke(adapter.coupons[position])
                }
            }
            // Code 8 handles a day cell of the dream calendar; future days do nothing at all.
            8 -> {
                val holder = target as DreamCalendarFragment.DayViewHolder
                val fragment = owner as DreamCalendarFragment
                val date = holder.date
                // Only past and current days can be selected
                if (!date.isAfter(LocalDate.now())) {
                    // An in-date belongs to the previous month, so the calendar scrolls back one
                    // month from the first visible month; an out-date scrolls forward one month,
                    // and no scroll happens when no month is visible.
                    if (holder.position == DayPosition.InDate) {
                        fragment.calendar.findFirstVisibleMonth()?.let { month ->
                            fragment.calendar.smoothScrollToMonth(month.yearMonth.minusMonths(1L))
                        }
                    }
                    if (holder.position == DayPosition.OutDate) {
                        fragment.calendar.findFirstVisibleMonth()?.let { month ->
                            fragment.calendar.smoothScrollToMonth(month.yearMonth.plusMonths(1L))
                        }
                    }
                    // Tapping the date that is already selected skips both the selection update
                    // and the dream refresh.
                    if (fragment.selectedDate != holder.date) {
                        fragment.setSelectedDate(holder.date)
                        fragment.refreshDreamsForDate()
                    }
                }
            }
            9 -> {
                val holder = target as DreamListAdapter.DreamViewHolder
                val adapter = owner as DreamListAdapter
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { position ->
                    adapter.onFavoriteClick?.invoke(adapter.dreams[position])
                }
            }
            10 -> {
                val holder = target as TvShowAdapter.TvShowViewHolder
                val adapter = owner as TvShowAdapter
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { position ->
                    adapter.onTvShowClick?.invoke(adapter.tvShows[position])
                }
            }
            11 -> {
                val holder = target as BirthDataAdapter.SignViewHolder
                val adapter = owner as BirthDataAdapter
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { position ->
                    adapter.onItemClick?.invoke(adapter.items[position])
                }
            }
            // Code 12: without camera permission it requests that permission; with permission, it
            // shows the image helper's rationale text. The dialog is dismissed in both cases.
            12 -> {
                val fragment = target as AvatarFragment
                val dialog = owner as BottomSheetDialog
                if (!fragment.hasPermission(Manifest.permission.CAMERA)) {
                    fragment.permissionRequester.requestPermission(Manifest.permission.CAMERA)
                } else {
                    // A resource id of 0 means there is no text, so no message is shown.
                    fragment.imageHelper.permissionRationaleRes(fragment).takeIf { it != 0 }?.let { rationaleRes ->
                        showMessage(fragment, fragment.getString(rationaleRes), null, null, false, null, null)
                    }
                }
                dialog.dismiss()
            }
            13 -> {
                val holder = target as PurchasesAdapter.ToggleViewHolder
                val adapter = owner as PurchasesAdapter
                // The purchase is always passed with true as the callback's second argument.
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { position ->
                    val purchase = adapter.items[position]
                    adapter.onItemClick?.invoke(purchase, true)
                }
            }
            // Code 14 uses a shared BooleanRef as a gate. A click while the gate is open closes
            // it, disables the view, dismisses every dialog through the navigator and then opens
            // the price dialog with a null argument.
            14 -> {
                val flag = target as Ref.BooleanRef
                val fragment = owner as AccountFragment
                // Guards against repeated clicks for one second
                if (flag.element) {
                    flag.element = false
                    view.isEnabled = false
                    FragmentNavigator.dismissAllDialogs(fragment.navigator())
                    fragment.navigator().showPriceDialog(null)
                }
                // The reset is scheduled on every click, even when the gate was already closed,
                // and after 1000 ms it reopens both the flag and the view.
                view.postDelayed({
                    flag.element = true
                    view.isEnabled = true
                }, 1000L)
            }
            // Code 15 disables the tapped text so it cannot fire again while confirmation runs,
            // then sets isLoading to true and calls confirmCode in the view model's own scope.
            15 -> {
                val smsView = target as TextView
                val fragment = owner as ConfirmSmsFragment
                smsView.isEnabled = false
                val viewModel = fragment.viewModel
                viewModel.isLoading.postValue(true)
                viewModel.viewModelScope.launch {
                    viewModel.confirmCode()
                }
            }
            else -> {
                (target as (() -> Unit)?)?.invoke()
                (owner as BottomSheetDialog).cancel()
            }
        }
    }
}
