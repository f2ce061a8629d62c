/*
 * Routes clicks from many screens through one View.OnClickListener: the action number picks a
 * branch, and target and payload are cast to the types that branch expects, so wrong objects throw
 * ClassCastException only on click. Each branch reads state from the fragment, holder or adapter
 * it gets and forwards to its view model, callback or launcher; list rows read
 * bindingAdapterPosition at click time. The private declarations at the end supply the names the
 * branches call, mostly forwarding to members under other names.
 */
package app.booking.sheet

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import app.callback.AvatarFragment
import app.callback.ProfileEditFragment
import app.di.ServiceLocator
import app.home.TherapistAdapter
import app.purchases.PaymentState
import app.util.ImageHelper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.ProductDetails
import garrodex.calendar.DreamVisualizationViewModel
import net.zennorel.data.source.repositories.BillingRepository
import therapist.Therapist
import androidx.recyclerview.widget.RecyclerView.ViewHolder as EpisodeViewHolder
import app.tvshow.player.PlayerFragment
import billing.model.PaymentSession as StoreProduct
import garrodex.calendar.DreamListAdapter
import garrodex.calendar.GarrodexFragment
import garrodex.calendar.DreamVisualizationFragment
import extensions.MessageUtils
import net.zennorel.App
import net.zennorel.ui.chat.ChatFragment
import net.zennorel.ui.chat.MessagesAdapter
import app.chat.menu.AudioMessageHolder as MessageAudioHolder
import app.chat.menu.ImageMessageHolder as MessageImageHolder
import app.chat.menu.TextMessageHolder as MessageTextHolder
import net.zennorel.ui.passcode.PinView
import net.zennorel.ui.tvshows.EpisodeAdapter
import androidx.activity.result.PickVisualMediaRequest
import java.time.LocalDate
import net.zennorel.R

// Click handler shared by several screens; action selects which one runs.
class ActionClickListener(
    val target: Any?,
    val action: Int,
    val payload: Any?
) : View.OnClickListener {
    /**
     * Action numbers without their own branch, including negatives, fall to the last branch, which
     * expects an optional no-argument function and a BottomSheetDialog.
     */
    override fun onClick(view: View) {
        when (action) {
            // The date is stored on the sheet before booking; extendingSession chooses extending
            // the current session, which takes only the slots, over booking a new one on that
            // date.
            0 -> {
                val sheet = target as BookingSlotSheet
                val date = payload as LocalDate
                sheet.selectedDate = date
                val extending = sheet.extendingSession
                val selected = sheet.selectedSlots
                if (extending) {
                    sheet.viewModel.extendSession(selected)
                } else {
                    sheet.viewModel.bookSession(date, selected)
                }
            }
            // With CAMERA granted a capture starts and a nonzero result goes to showError;
            // otherwise the launcher asks for the permission and no capture happens on this click.
            // The sheet closes either way.
            1 -> {
                val chat = target as ChatFragment
                val sheetDialog = payload as BottomSheetDialog
                if (chat.hasPermission("android.permission.CAMERA")) {
                    val error = chat.imageHelper.takeChatPhoto(chat)
                    if (error != 0) {
                        chat.showError(error)
                    }
                } else {
                    chat.cameraPermissionLauncher.launch("android.permission.CAMERA")
                }
                sheetDialog.dismiss()
            }
            // -1 is RecyclerView.NO_POSITION, reported while a holder is not bound to a position,
            // as during removal; such clicks are dropped instead of passing an invalid index on.
            2 -> {
                val holder = target as MessageTextHolder
                val callback = payload as MessagesAdapter.MessageActionListener
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    callback.onMessageClick(position)
                }
            }
            3 -> {
                val holder = target as MessageImageHolder
                val callback = payload as MessagesAdapter.MessageActionListener
                if (holder.bindingAdapterPosition != -1) {
                    callback.onImageClick(holder.bindingAdapterPosition)
                }
            }
            4 -> {
                val holder = target as MessageAudioHolder
                val callback = payload as MessagesAdapter.MessageActionListener
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    callback.onAudioClick(position)
                }
            }
            5 -> {
                val fragment = target as GarrodexFragment
                val dreamInput = payload as TextInputEditText
                // Disabled before saving so further taps on this button cannot call addDream again
                // with the same text; this branch never enables it again.
                view.isEnabled = false
                val viewModel = fragment.viewModel
                val selectedDate = fragment.selectedDate
                viewModel.addDream(selectedDate, dreamInput.text.toString())
            }
            // A product without details makes the click do nothing; otherwise the view model moves
            // to STORE_WAITING before the billing repository from ServiceLocator starts the
            // purchase on the hosting activity.
            6 -> {
                val product = target as StoreProduct
                val fragment = payload as DreamVisualizationFragment
                if (product.productDetails != null) {
                    fragment.viewModel.updatePaymentState(PaymentState.STORE_WAITING)
                    val app = fragment.requireContext().applicationContext as App
                    val repository = ServiceLocator.getBillingRepository(app, app.applicationScope)
                    val activity = fragment.requireActivity()
                    repository.launchPurchaseFlow(activity, product.productDetails!!)
                }
            }
            // After the NO_POSITION check the item at that position goes to onItemClick; with no
            // handler set nothing happens. Branch 8 works the same for therapist rows.
            7 -> {
                val holder = target as DreamListAdapter.DreamViewHolder
                val adapter = payload as DreamListAdapter
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    adapter.onItemClick?.invoke(adapter.items[position])
                }
            }
            8 -> {
                val holder = target as TherapistAdapter.TherapistViewHolder
                val adapter = payload as TherapistAdapter
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    adapter.onItemClick?.invoke(adapter.items[position])
                }
            }
            9 -> {
                val errorText = target as TextView?
                val pinView = payload as PinView
                // Hides the error line on any key press, before the key is handled; errorText is
                // cast as nullable but must be present here.
                errorText!!.visibility = View.GONE
                // the delete key removes the last entered digit
                if (view.id == R.id.clear_button) {
                    // Backspace on an empty pin does nothing; otherwise the last character goes,
                    // so "123" becomes "12", and refreshDigits redraws the digits.
                    if (pinView.pin.length > 0) {
                        val pin = pinView.pin
                        pinView.pin = pin.substring(0, pin.length - 1)
                        pinView.refreshDigits()
                    }
                } else if (view is Button) {
                    val digit = view.text[0]
                    if (Character.isDigit(digit)) {
                        pinView.addDigit(digit)
                    }
                }
            }
            10 -> {
                val holder = target as app.therapist.TherapistAdapter.TherapistViewHolder
                val adapter = payload as app.therapist.TherapistAdapter
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    // The uuid, online flag and free flag come through the extensions at the end
                    // of this file.
                    val item = adapter.items[position]
                    val id = item.id
                    val online = item.isOnline
                    val free = item.isFree
                    adapter.listener.onTherapistClick(id, online, free)
                }
            }
            11 -> {
                val fragment = target as ProfileEditFragment
                val sheetDialog = payload as BottomSheetDialog
                if (fragment.hasPermission("android.permission.CAMERA")) {
                    // Same flow as the chat camera option; here a nonzero result is a string
                    // resource ID, turned into text with getString and shown through MessageUtils.
                    val error = fragment.imageHelper.takeProfilePhoto(fragment)
                    if (error != 0) {
                        val message = fragment.getString(error)
                        MessageUtils.showMessage(fragment, message)
                    }
                } else {
                    fragment.cameraPermissionLauncher.launch("android.permission.CAMERA")
                }
                sheetDialog.dismiss()
            }
            12 -> {
                val fragment = target as AvatarFragment
                val sheetDialog = payload as BottomSheetDialog
                // The sheet is dismissed right after launching, without waiting for the picked
                // image.
                fragment.pickImageLauncher.launch(pickImageRequest())
                sheetDialog.dismiss()
            }
            13 -> {
                val player = target as PlayerFragment
                val button = payload as ImageButton
                player.viewModel.toggle()
                // Read after toggle(), so the icon matches the new toggled state.
                button.setImageResource(if (player.viewModel.toggled) 2131231318 else 2131231351)
            }
            // Episode rows: target and payload swap roles compared with the other list branches,
            // so the adapter comes as target and the holder as payload.
            14 -> {
                val adapter = target as EpisodeAdapter
                val holder = payload as EpisodeViewHolder
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    adapter.itemListener.onItemAction(position)
                }
            }
            else -> {
                // Runs the optional action, if any, then cancels the sheet; cancel, unlike
                // dismiss, also fires the dialog's cancel listener, and a null action still closes
                // the sheet.
                val onClick = target as (() -> Unit)?
                val sheetDialog = payload as BottomSheetDialog
                onClick?.invoke()
                sheetDialog.cancel()
            }
        }
    }
}

// The names the branches above use for members the classes hold under other names.
private val StoreProduct.productDetails: ProductDetails? get() = skuDetails

private fun DreamVisualizationViewModel.updatePaymentState(state: PaymentState) = handlePaymentState(state)

private fun BillingRepository.launchPurchaseFlow(activity: FragmentActivity, productDetails: ProductDetails) =
    bindFragment(activity, productDetails)

/**
 * Chat capture calls the same ImageHelper method as profile capture, so branches 1 and 11 get
 * results of the same kind.
 */
private fun ImageHelper.takeChatPhoto(fragment: Fragment): Int = takeProfilePhoto(fragment)

/**
 * ImageOnly limits the system photo picker to images.
 */
private fun pickImageRequest() = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)

private val app.therapist.TherapistAdapter.items get() = therapists

private val app.therapist.TherapistAdapter.listener get() = callback

private val Therapist.id get() = uuid

private val Therapist.isOnline get() = online

// A therapist who is not in a session can start one now.
private val Therapist.isFree get() = !inSession

private fun app.therapist.TherapistAdapter.TherapistCallback.onTherapistClick(uuid: String, online: Boolean, free: Boolean) =
    onTherapistSelected(uuid, online, free)
