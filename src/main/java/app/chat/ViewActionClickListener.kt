/*
 * Dispatches view clicks by an integer actionType fixed at construction, covering chat, profile,
 * calendar, purchase and episode screens. Each case casts target and extra to the types it
 * expects, so a mismatched pair throws ClassCastException on click. Cases for list rows resolve
 * the holder's bindingAdapterPosition first and skip -1, which RecyclerView returns for a holder
 * that is not currently bound. Optional item callbacks are called with ?.invoke, so a null
 * callback makes the click a no-op.
 */
package app.chat

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.viewModelScope
import app.birthdata.BirthDataFragment
import app.callback.AvatarFragment
import app.callback.ProfileEditFragment
import app.home.TherapistAdapter
import app.chat.menu.ChatMessageViewHolder
import app.chat.menu.AudioMessageHolder
import app.chat.menu.ScaledImageMessageHolder
import app.profile.therapists.TherapistProfileFragment
import app.purchases.PurchaseAdapter
import app.therapist.TherapistAdapter as TherapistListAdapter
import app.tvshow.player.EpisodeListAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.timepicker.MaterialTimePicker
import garrodex.calendar.DreamListAdapter
import java.time.LocalTime
import kotlinx.coroutines.launch
import net.zennorel.ui.chat.ChatFragment
import net.zennorel.ui.chat.MessagesAdapter
import therapist.Therapist

/**
 * A generic [View.OnClickListener] that handles different click actions based on [actionType].
 *
 * @param target The object on which the action is performed
 * @param actionType The type of action
 * @param extra Additional data required by the action
 */
class ViewActionClickListener(
    val target: Any,
    val actionType: Int,
    val extra: Any
) : View.OnClickListener {

    /**
     * Any actionType not listed, including values above 12, falls to the episode-list branch.
     */
    override fun onClick(v: View?) {
        when (actionType) {

            // Case 0: ChatFragment - Camera option, asks for the camera permission when missing
            0 -> {
                val chatFragment = target as ChatFragment
                val sheetDialog = extra as BottomSheetDialog
                // The same capture-and-show-error sequence runs in ChatResultCallback's permission
                // branch.
                if (chatFragment.hasPermission("android.permission.CAMERA")) {
                    // A non-zero return is a string resource shown as an error, and 0 means the
                    // capture started.
                    val errorRes = chatFragment.imageHelper.takeProfilePhoto(chatFragment)
                    if (errorRes != 0) {
                        chatFragment.showError(errorRes)
                    }
                } else {
                    chatFragment.cameraPermissionLauncher.launch("android.permission.CAMERA")
                }
                // The sheet is dismissed on both the capture path and the permission-request path.
                sheetDialog.dismiss()
            }

            // Cases 1-3: Chat message view holders forward the click to the messages callback
            1 -> {
                val holder = target as ChatMessageViewHolder
                val messagesCallback = extra as MessagesAdapter.MessagesCallback
                if (holder.bindingAdapterPosition != -1) {
                    messagesCallback.onDownloadClicked(holder.bindingAdapterPosition)
                }
            }

            2 -> {
                val holder = target as AudioMessageHolder
                val messagesCallback = extra as MessagesAdapter.MessagesCallback
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    messagesCallback.onAudioPauseClicked(position)
                }
            }

            3 -> {
                val holder = target as ScaledImageMessageHolder
                val messagesCallback = extra as MessagesAdapter.MessagesCallback
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    messagesCallback.onImageClicked(position)
                }
            }

            // Case 4: Hide the clicked text and show the other view
            4 -> {
                val textView = target as TextView
                val otherView = extra as View
                textView.visibility = View.INVISIBLE
                otherView.visibility = View.VISIBLE
            }

            // Case 5: DreamListAdapter - Item click
            5 -> {
                val holder = target as DreamListAdapter.DreamViewHolder
                val adapter = extra as DreamListAdapter
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    // The adapter position indexes straight into items, so the list must match
                    // what the adapter shows.
                    adapter.onItemClick?.invoke(adapter.items[position])
                }
            }

            // Case 6: TherapistAdapter (home) - Item click
            6 -> {
                val holder = target as TherapistAdapter.TherapistViewHolder
                val adapter = extra as TherapistAdapter
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    adapter.onBookClick?.invoke(adapter.items[position])
                }
            }

            // Case 7: BirthDataFragment - Time Picker Positive Button
            7 -> {
                val fragment = target as BirthDataFragment
                val timePicker = extra as MaterialTimePicker
                // The picker's 24-hour fields map directly, so hour 14 and minute 5 give 14:05.
                val time = LocalTime.of(timePicker.hour, timePicker.minute)
                fragment.selectedTime = time
                fragment.birthTimeInput.setTime(time)
                fragment.buttonConfirm.isEnabled = true
            }

            // Case 8: TherapistProfileFragment - Starts the chat unless a start is already running
            8 -> {
                val button = target as Button
                val fragment = extra as TherapistProfileFragment
                // The button is disabled on every click, even when a start is already running.
                button.isEnabled = false
                val viewModel = fragment.getViewModel()
                val job = viewModel.startChatJob
                // A new job starts only when none is recorded or the previous one has finished or
                // been cancelled, so startChat never runs twice at once.
                if (job == null || !job.isActive) {
                    viewModel.startChatJob = viewModel.viewModelScope.launch {
                        viewModel.startChat()
                    }
                }
            }

            // Case 9: TherapistListAdapter - Therapist click
            9 -> {
                val holder = target as TherapistListAdapter.TherapistViewHolder
                val adapter = extra as TherapistListAdapter
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    // The element is cast to Therapist, so a list holding another type throws
                    // here.
                    adapter.listener.onTherapistClick(adapter.therapists[position] as Therapist)
                }
            }

            // Case 10: ProfileEditFragment - Picture option
            10 -> {
                val fragment = target as ProfileEditFragment
                val sheetDialog = extra as BottomSheetDialog
                // ImageOnly limits the system picker to images.
                fragment.pictureLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                sheetDialog.dismiss()
            }

            // Case 11: AvatarFragment - Remove Picture Option
            11 -> {
                val fragment = target as AvatarFragment
                val sheetDialog = extra as BottomSheetDialog
                fragment.imageAvatar.setImageResource(2131230875)
                val viewModel = fragment.getViewModel()
                val avatarUrl = viewModel.avatarUrlLiveData
                // If the shown URL is the saved one, the saved value is cleared, so "a"/"a" ends
                // as null/null, while an unsaved "b" over saved "a" reverts to "a".
                if (avatarUrl.value == viewModel.savedAvatarUrl) {
                    viewModel.savedAvatarUrl = null
                }
                avatarUrl.value = viewModel.savedAvatarUrl
                sheetDialog.dismiss()
            }

            // Case 12: PurchaseAdapter - Toggles the clicked item and clears the previous selection
            12 -> {
                val holder = target as PurchaseAdapter.ToggleViewHolder
                val adapter = extra as PurchaseAdapter
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    val previous = adapter.selectedPosition
                    // This keeps a single selection: with item 2 selected, clicking item 5 clears
                    // item 2 and toggles item 5 on. Clicking item 5 again toggles it off, but
                    // selectedPosition stays 5.
                    if (previous != -1 && previous != position) {
                        adapter.items[previous].isSelected = false
                    }
                    adapter.selectedPosition = position
                    val item = adapter.items[position]
                    item.isSelected = !item.isSelected
                    // A full refresh redraws both the previous row and the clicked row.
                    adapter.notifyDataSetChanged()
                    // The callback always receives true, whatever the item's new isSelected value.
                    adapter.onItemClick?.invoke(item, true)
                }
            }

            // Default: EpisodeListAdapter - Item click
            else -> {
                val holder = target as EpisodeListAdapter.EpisodeListViewHolder
                val adapter = extra as EpisodeListAdapter
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    adapter.onItemClick?.invoke(adapter.items[position])
                }
            }
        }
    }
}
