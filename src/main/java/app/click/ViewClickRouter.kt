package app.click

import analytics.AnalyticsEvent
import android.content.Intent
import android.provider.Settings
import android.view.View
import app.booking.sheet.BookingSlotSheet
import com.google.android.material.datepicker.L_2
import com.google.android.material.datepicker.w_2
import app.coupons.CouponDetailFragment
import app.home.HomeFragment
import net.zennorel.ui.main.MainActivity
import net.zennorel.ui.tvshows.EpisodeAdapter
import app.phone.PhoneEntryFragment
import app.photo.crop.CropPhotoFragment
import app.tvshow.player.PlayerFragment
import app.callback.AvatarFragment
import profile.DatePickedCallback
import profile.DateSelectionListener
import app.callback.ProfileEditFragment
import app.purchases.ErrorHandler
import app.purchases.PurchasesFragment
import app.util.StateSuccess
import app.navigation.FragmentNavigator
import app.ui2.SpinnerHolder
import java.time.LocalDate
import java.time.ZoneOffset

class ViewClickRouter(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> androidx.media3.ui.c_2.a(target as androidx.media3.ui.c_2)
            1 -> { val controlView = (target as androidx.media3.ui.c_2.i_2).`this$0$`
                val player = controlView.w0
                if (player != null && player.J(29)) { val parameters = controlView.w0.S(); controlView.w0.u(parameters.a().b(3).d().a()); controlView.k.dismiss() } }
            2 -> ClickHandler.handleClick(target as ClickHandler, v)
            4 -> { target as SpinnerHolder; target.showPopup() }
            5 -> { target as BookingSlotSheet
                val slot = target.selectedSlots.removeLast()
                var day = slot.date!!
                // a slot ending before the previous one belongs to the day before
                if (target.selectedSlots.size > 0 && slot.endTime.isBefore(target.selectedSlots.last().endTime)) day = day.minusDays(1)
                target.days.find { it.date == day }?.let { bookingDay -> bookingDay.chips.forEach { chip ->
                    val chipSlot = target.slotsByChipId[chip.id]
                    if (chipSlot != null && slot.endTime.isAfter(chipSlot.startTime) && slot.endTime <= chipSlot.endTime && chip.isChecked) {
                        chip.isChecked = false
                        if (!chipSlot.isHighlighted) chip.chipBackgroundColor = target.regularSlotBackground
                        target.adapter.notifyDayChanged(bookingDay)
                    }
                } }
                slot.date = day; target.updateSlot(day, slot) }
            6 -> { target as CouponDetailFragment; target.viewModel.reload() }
            7 -> { target as HomeFragment; target.viewModel.analytics.track(AnalyticsEvent("horoscope_widget_click", null)); target.navigator.openHoroscope(target.viewModel.dailyHoroscope?.signId ?: 0) }
            8 -> (target as MainActivity).startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            9 -> { target as PhoneEntryFragment; target.close() }
            10 -> { target as CropPhotoFragment; target.dismiss() }
            11 -> { target as AvatarFragment; FragmentNavigator.navigateBack(target) }
            12 -> { target as ProfileEditFragment
                val constraints = com.google.android.material.datepicker.a_2.b_2()
                constraints.d = 2
                val timeInMillis = L_2.d().timeInMillis
                constraints.e = com.google.android.material.datepicker.i_2(timeInMillis)
                val currentDate = target.viewModel.birthDate.d()?.let { if (it is StateSuccess<*>) it.data as LocalDate? else null }?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()
                    ?: L_2.d().timeInMillis
                val builder = w_2.d_2(com.google.android.material.datepicker.H_2())
                builder.c = 2131952162
                builder.d = currentDate
                builder.b = constraints.a()
                val picker = builder.a()
                picker.o.add(DateSelectionListener(1, DatePickedCallback(picker, target)))
                picker.show(target.childFragmentManager, "DATE_PICKER")
            }
            13 -> { target as PurchasesFragment; target.dialog?.cancel() }
            14 -> (target as ErrorHandler).dismiss()
            15 -> { target as PlayerFragment; target.currentEpisode()?.let { target.navigator.openEpisode(it.id, target.viewModel.showId) } }
            else -> { target as EpisodeAdapter; target.clickListener.onClick() }
        }
    }
}
