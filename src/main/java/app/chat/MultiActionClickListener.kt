/*
 * Routes clicks from many screens through one View.OnClickListener: the integer type picks a
 * branch in onClick, which casts the two stored objects to the classes that branch expects and
 * acts on them. Most list branches read the holder's bindingAdapterPosition, ignore the click when
 * it is NO_POSITION, and pass the item or the position to a callback on the adapter or on
 * MessagesAdapter.MessagesCallback. Other branches launch the media picker, close bottom sheets,
 * navigate, toggle muting, edit a PIN or post values to view models. The type and the two objects
 * must agree when the listener is built, because a mismatch only fails at click time with a
 * ClassCastException from the cast.
 */
package app.chat

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import garrodex.calendar.DreamCalendarFragment
import garrodex.calendar.DreamListAdapter
import app.home.HomeFragment
import app.model.Language
import app.model.withSelected
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.chat.menu.ChatMessageViewHolder
import app.chat.menu.ChatMessageViewHolder4
import app.chat.menu.StatusMessageHolder
import app.chat.menu.AudioMessageHolder as MediaMessageViewHolder
import app.callback.AvatarFragment
import app.callback.ProfileEditFragment
import app.profile.therapists.NavigationHolder
import app.profile.therapists.TherapistItem
import app.profile.therapists.TherapistListFragment
import app.profile.therapists.TherapistSelectAdapter
import app.tvshow.player.TvShowAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.zennorel.R
import net.zennorel.ui.chat.ChatFragment
import net.zennorel.ui.chat.MessagesAdapter
import net.zennorel.ui.passcode.PinView

/**
 * Both objects are stored as Any, and the classes they must have depend on type, as set out by the
 * branches of onClick.
 */
class MultiActionClickListener(
    private val secondary: Any,
    private val type: Int,
    private val primary: Any,
) : View.OnClickListener {

    /**
     * The argument order is the reverse of the primary constructor's: the fragment becomes
     * secondary and the dialog primary, with type fixed to 6.
     */
    constructor(sheetDialog: BottomSheetDialog, fragment: DreamCalendarFragment) : this(fragment, 6, sheetDialog)

    /** For type 8,
     * @param primary ImageButton
     * @param secondary HomeFragment
     * */
    override fun onClick(v: View?) {
        when (type) {
            // Opens the picker for images and videos through the fragment's launcher, then closes
            // the sheet the option was chosen from.
            0 -> (secondary as ChatFragment).run {
                val input = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                pickMediaLauncher.launch(input)
                (primary as BottomSheetDialog).dismiss()
            }

            1 -> (secondary as ItemAdapter.ItemViewHolder).run {
                (primary as ItemAdapter).run {
                    // The position is NO_POSITION while the holder has no current adapter
                    // position, and the click is then dropped instead of indexing items with -1.
                    bindingAdapterPosition.takeUnless { it == NO_POSITION }?.let {
                        onRedeemClick?.invoke(items[it])
                    }
                }
            }

            // Branches 2 to 5 have the same shape and differ only in which MessagesCallback method
            // receives the adapter position.
            2 -> (secondary as ChatMessageViewHolder).run {
                (primary as MessagesAdapter.MessagesCallback).run {
                    bindingAdapterPosition.takeUnless { it == NO_POSITION }?.let { onFileClicked(it) }
                }
            }

            3 -> (secondary as MediaMessageViewHolder).run {
                (primary as MessagesAdapter.MessagesCallback).run {
                    bindingAdapterPosition.takeUnless { it == NO_POSITION }?.let { onAudioPlayClicked(it) }
                }
            }

            4 -> (secondary as StatusMessageHolder<*>).run {
                (primary as MessagesAdapter.MessagesCallback).run {
                    bindingAdapterPosition.takeUnless { it == NO_POSITION }?.let { onCancelSendingClicked(it) }
                }
            }

            5 -> (secondary as ChatMessageViewHolder4<*>).run {
                (primary as MessagesAdapter.MessagesCallback).run {
                    bindingAdapterPosition.takeUnless { it == NO_POSITION }?.let { onReplyClicked(it) }
                }
            }

            // Dismisses the sheet and pops the back stack, then shows the therapist list without
            // adding a back-stack entry for it.
            6 -> (secondary as DreamCalendarFragment).run {
                (primary as BottomSheetDialog).dismiss()
                navigator.popBackStack()
                navigator.replaceFragment(
                    TherapistListFragment.newInstance(null, null, "00000000-0000-0000-0000-000000001019"),
                    addToBackStack = false,
                )
            }

            7 -> (secondary as DreamListAdapter.DreamViewHolder).run {
                (primary as DreamListAdapter).run {
                    bindingAdapterPosition.takeUnless { it == NO_POSITION }?.let {
                        onItemClick?.invoke(dreams[it])
                    }
                }
            }

            8 -> (secondary as HomeFragment).run {
                (primary as ImageButton).run {
                    // Mute is toggled first, so isMuted already holds the new state when the icon
                    // is chosen.
                    rootPlayer.toggleMute()
                    setImageResource(
                        if (rootPlayer.isMuted) 2131231318
                        else 2131231351
                    )
                }
            }

            9 -> (primary as PinView).run {
                val error = secondary as TextView
                // Any key press hides the error text before the PIN is changed.
                error.visibility = View.GONE

                if (v?.id == R.id.clear_button) {
                    // Clearing removes only the last character, so "123" becomes "12", and an
                    // empty PIN is left as it is.
                    if (pin.isNotEmpty()) {
                        // clear
                        pin = pin.substring(0, pin.length - 1)
                        refreshDigits()
                    }

                } else if (v is Button) {
                    // Only the first character of the button label is used, and labels that do not
                    // start with a digit are ignored.
                    val digit = v.text[0]
                    if (digit.isDigit()) {
                        addDigit(digit)
                    }
                }
            }

            10 -> (secondary as TherapistSelectAdapter.SelectableViewHolder).run {
                (primary as TherapistSelectAdapter).run {
                    bindingAdapterPosition.takeUnless { it == NO_POSITION }?.let {
                        // Clicking the row that is already selected does nothing. For example,
                        // with selectedPosition 2 and a click on row 5, row 2's isSelected flips,
                        // selectedPosition becomes 5, row 5 flips, both rows are redrawn, and row
                        // 5's item is reported.
                        if (selectedPosition != it) {
                            val temp = arrayList
                            // A selectedPosition below 0 means no row is selected yet, so only the
                            // new row flips.
                            if (selectedPosition >= 0) {
                                temp[selectedPosition] =
                                    (temp[selectedPosition] as Language).withSelected(
                                        (temp[selectedPosition] as Language).isSelected.not()
                                    )
                                notifyItemChanged(selectedPosition)
                            }

                            selectedPosition = it
                            temp[selectedPosition] = (temp[selectedPosition] as Language).withSelected(
                                (temp[selectedPosition] as Language).isSelected.not()
                            )

                            notifyItemChanged(selectedPosition)

                            onItemSelected?.invoke(temp[selectedPosition])
                        }
                    }
                }
            }

            11 -> (secondary as NavigationHolder.TherapistViewHolder).run {
                (primary as NavigationHolder).run {
                    bindingAdapterPosition.takeUnless { it == NO_POSITION }?.let {
                        // Each item is cast to TherapistItem, and the listener gets the
                        // therapist's uuid together with its online and busy states.
                        val therapist = items[it] as TherapistItem
                        listener.onTherapistAction(
                            therapist.therapist.uuid,
                            therapist.therapist.isOnline(),
                            therapist.therapist.isBusy(),
                        )
                    }
                }
            }

            12 -> (secondary as ProfileEditFragment).run {
                (primary as BottomSheetDialog).run {
                    // Posts null to photoUri, then closes the sheet.
                    viewModel.photoUri.postValue(null)
                    dismiss()
                }
            }

            13 -> (secondary as AvatarFragment).run {
                (primary as CheckBox).run {
                    // Posts the checkbox's checked state as it stands after the click.
                    viewModel.isChecked.postValue(isChecked)
                }
            }

            else -> (secondary as TvShowAdapter.TvShowViewHolder).run {
                (primary as TvShowAdapter).run {
                    // Any type not matched above, including negative values, is handled as a click
                    // on a TV show item.
                    bindingAdapterPosition.takeUnless { it == NO_POSITION }?.let { itemClickListener?.invoke(tvShows[it]) }
                }
            }
        }
    }
}
