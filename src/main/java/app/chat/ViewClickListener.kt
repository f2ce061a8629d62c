/*
 * One click listener serves many screens: kind picks one of thirteen branches, and receiver and
 * argument are cast to the types that branch expects, usually a view holder and its adapter,
 * callback or fragment. List branches read bindingAdapterPosition at click time and do nothing on
 * NO_POSITION, so clicks on items being removed or not yet laid out are ignored. Callers must pair
 * each kind with matching receiver and argument types, or the casts throw ClassCastException. Any
 * kind outside 0 to 11 falls to the mute toggle.
 */
package app.chat

import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendar.core.WeekDayPosition
import java.time.LocalDate
import net.zennorel.App
import net.zennorel.R
import net.zennorel.ui.chat.MessagesAdapter
import app.chat.menu.AudioMessageViewHolder as AttachmentMessageViewHolder
import app.chat.menu.StatusMessageHolder
import app.chat.menu.ImageMessageHolder as ImageMessageViewHolder
import app.countries.CountryAdapter
import app.di.ServiceLocator
import app.languages.LanguagesAdapter
import app.profile.therapists.TherapistItem
import app.profile.therapists.NavigationHolder
import app.profile.therapists.TherapistsAdapter
import therapist.TherapistShort
import app.tvshow.player.TvShowFragment
import app.purchases.PaymentState
import billing.model.PaymentSession
import billing.model.storeProduct
import garrodex.calendar.CalendarDayViewHolder
import garrodex.calendar.DreamCalendarFragment
import garrodex.calendar.GarrodexFragment
import garrodex.calendar.DreamVisualizationFragment
import garrodex.calendar.DreamListAdapter

/**
 * Neither receiver nor argument is checked before casting. Their meaning depends entirely on kind.
 */
class ViewClickListener(
    private val receiver: Any,
    private val kind: Int,
    private val argument: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // The position is read on click, not captured at bind time, so it follows later
                // moves. For example, an item shifted from 2 to 1 reports 1.
                val index = (receiver as ItemAdapter.ItemViewHolder).bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    (argument as ItemAdapter).onExpandClick?.invoke((argument as ItemAdapter).items[index])
                }
            }

            1 -> {
                // Kinds 1 to 3 pass only the adapter position to MessagesCallback, which must
                // resolve the message itself.
                val index = (receiver as AttachmentMessageViewHolder).bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    (argument as MessagesAdapter.MessagesCallback).onAudioPauseClicked(index)
                }
            }

            2 -> {
                val index = (receiver as ImageMessageViewHolder).bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    (argument as MessagesAdapter.MessagesCallback).onImageClicked(index)
                }
            }

            3 -> {
                val index = (receiver as StatusMessageHolder<*>).bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    (argument as MessagesAdapter.MessagesCallback).onRetryClicked(index)
                }
            }

            4 -> {
                val index =
                    (receiver as CountryAdapter.CountryViewHolder).bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    // The index is into filteredCountries, so the adapter's positions must follow
                    // that list and not the full one.
                    val country = (argument as CountryAdapter).filteredCountries[index]
                    (argument as CountryAdapter).listener.onCountrySelected(country)
                }
            }

            5 -> {
                // A day is accepted only if it is in the RangeDate position, not after today, and
                // different from the current selection. Tomorrow, or the already selected day,
                // does nothing.
                val day = (receiver as CalendarDayViewHolder).day
                if (day.position == WeekDayPosition.RangeDate &&
                    !day.date.isAfter(LocalDate.now()) &&
                    (argument as GarrodexFragment).selectedDate !=
                    (receiver as CalendarDayViewHolder).day.date
                ) {
                    // Both the old and new dates are notified so the calendar rebinds the
                    // deselected and the selected cell. selectedDate must already be set before
                    // the first accepted click, because oldDate is force-unwrapped.
                    val oldDate = (argument as GarrodexFragment).selectedDate
                    (argument as GarrodexFragment).selectedDate =
                        (receiver as CalendarDayViewHolder).day.date
                    (argument as GarrodexFragment).calendar.notifyDateChanged(oldDate!!)
                    (argument as GarrodexFragment).calendar.notifyDateChanged((argument as GarrodexFragment).selectedDate)
                    (argument as GarrodexFragment).setDateText(GarrodexFragment.MONTH_FORMATTER.format((argument as GarrodexFragment).selectedDate))
                }
            }

            6 -> {
                // Without a store product the click does nothing. Otherwise the payment state
                // becomes STORE_WAITING before the billing flow is bound to the activity with that
                // product.
                if ((receiver as PaymentSession).storeProduct != null) {
                    (argument as DreamVisualizationFragment).viewModel.setPaymentState(PaymentState.STORE_WAITING)
                    val app = (argument as DreamVisualizationFragment).requireContext().applicationContext as App
                    ServiceLocator.getBillingRepository(app, app.applicationScope)
                        .bindFragment((argument as DreamVisualizationFragment).requireActivity(), (receiver as PaymentSession).storeProduct!!)
                }
            }

            7 -> {
                // This uses the same acceptance rule as kind 5, but relies on the holder's
                // isSelectable flag and the fragment's currentDate.
                if ((receiver as DreamCalendarFragment.WeekDayViewHolder).isSelectable &&
                    !(receiver as DreamCalendarFragment.WeekDayViewHolder).date.isAfter(LocalDate.now()) &&
                    (argument as DreamCalendarFragment).currentDate != (receiver as DreamCalendarFragment.WeekDayViewHolder).date
                ) {
                    (argument as DreamCalendarFragment).setSelectedDate((receiver as DreamCalendarFragment.WeekDayViewHolder).date)
                    (argument as DreamCalendarFragment).refreshDreamsForDate()
                    (argument as DreamCalendarFragment).setTitleMonth(DreamCalendarFragment.MONTH_FORMAT.format((receiver as DreamCalendarFragment.WeekDayViewHolder).date))
                }
            }

            8 -> {
                val index =
                    (receiver as DreamListAdapter.DreamViewHolder).bindingAdapterPosition
                // onDeleteClick is nullable, and when no handler is set the click is ignored.
                if (index != RecyclerView.NO_POSITION) {
                    (argument as DreamListAdapter).onDeleteClick?.invoke((argument as DreamListAdapter).dreams[index])
                }
            }

            9 -> {
                // This uses the same position lookup as kind 8, but into languages. A null
                // onLanguageSelected ignores the click.
                val index =
                    (receiver as LanguagesAdapter.LanguageViewHolder).bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    (argument as LanguagesAdapter).onLanguageSelected?.invoke((argument as LanguagesAdapter).languages[index])
                }
            }

            10 -> {
                val index =
                    (receiver as TherapistsAdapter.TherapistViewHolder).bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    // The item is cast to TherapistShort, so every item at a clickable position
                    // must be one. Only its uuid, online flag and session flag reach the listener.
                    val therapist = (argument as TherapistsAdapter).items[index] as TherapistShort
                    (argument as TherapistsAdapter).listener.onTherapistClick(
                        therapist.uuid,
                        therapist.isOnline,
                        therapist.isInSession
                    )
                }
            }

            11 -> {
                // Items here are TherapistItem wrappers, and only the wrapped therapist is handed
                // to the listener.
                val index = (receiver as NavigationHolder.TherapistViewHolder).bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    (argument as NavigationHolder).listener.onTherapistSelected(((argument as NavigationHolder).items[index] as TherapistItem).therapist)
                }
            }

            else -> {
                (receiver as TvShowFragment).playerViewModel.toggleMute()
                (argument as ImageButton).setImageResource(
                    if ((receiver as TvShowFragment).playerViewModel.isMuted) {
                        // isMuted is read after toggleMute, so the icon shows the new state: muted
                        // gives speaker_off and unmuted gives speaker_on.
                        R.drawable.speaker_off
                    } else {
                        R.drawable.speaker_on
                    }
                )
            }
        }
    }
}
