package net.zennorel.ui.chat

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseFragment
import com.bumptech.glide.Glide
import app.chat.model.OpponentProfile
import app.chat.model.Session
import net.zennorel.R
import app.util.Event
import app.chat.ChatViewModel
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Screen for a single chat. The nested function classes below are the callbacks it hands to
 * observers, result listeners and coroutines, each holding only the views it needs.
 */
class ChatFragment : BaseFragment() {

    private val chatViewModel: ChatViewModel by viewModels()

    private lateinit var messagesAdapter: ChatAdapter

    private lateinit var chatInputView: ChatInputView

    /**
     * Wraps each event in a SetTextVisibility bound to one text view. It posts the event rather
     * than acting on it directly.
     */
    private class TextClearAction(
        private val textView: TextView,
    ) : (Event) -> Unit {

        override fun invoke(event: Event) {
            event.post(SetTextVisibility(textView = textView))
        }
    }

    private class MessageHighlightBinder(
        private val textView: TextView,
        private val fragment: ChatFragment,
    ) : (Event) -> Unit {

        override fun invoke(event: Event) {
            event.post(ShowNextSessionDate(
                textView = textView,
                fragment = fragment
            ))
        }
    }

    private class TextViewStateAction(
        private val textView: TextView,
    ) : (Event) -> Unit {

        override fun invoke(event: Event) {
            event.post(TextVisibilityObserver(textView = textView))
        }

    }

    private class TypingIndicatorAction(
        private val typingView: TypingView
    ) : (Event) -> Unit {

        override fun invoke(event: Event) {
            event.post(TypingVisibilityObserver(typingView))
        }
    }

    /**
     * Supplies creation extras from the owner. The lazy owner is resolved on first call, so this
     * must not run before the owner exists. Owners without a default factory get
     * CreationExtras.Empty.
     */
    private class DefaultCreationExtrasGetter(
        private val lazyOwner: Lazy<ViewModelStoreOwner>,
    ) : Function0<CreationExtras>  {

        override fun invoke(): CreationExtras {
            return lazyOwner.value.let { owner ->
                if (owner is HasDefaultViewModelProviderFactory) {
                    owner.defaultViewModelCreationExtras
                } else {
                    CreationExtras.Empty
                }
            }
        }

    }

    /**
     * Resolves the lazy owner when called, not when constructed.
     */
    private class LazyOwnerViewModelStoreProvider(
        private val lazyOwner: Lazy<ViewModelStoreOwner>,
    ) : Function0<ViewModelStore> {

        override fun invoke(): ViewModelStore {
            return lazyOwner.value.viewModelStore
        }

    }

    /**
     * Uses the host activity's extras. requireActivity throws if the fragment is not attached.
     */
    private class ActivityCreationExtrasProvider(
        private val fragment: Fragment,
    ) : Function0<CreationExtras>  {

        override fun invoke(): CreationExtras {
            return fragment.requireActivity().defaultViewModelCreationExtras
        }

    }

    private class ViewModelStoreOwnerAdapter(
        private val provider: FragmentProvider,
    ) : Function0<ViewModelStoreOwner>  {

        override fun invoke(): ViewModelStoreOwner {
            return provider.invoke()
        }

    }

    private class ActivityViewModelFactoryProvider(
        private val fragment: Fragment,
    ) : Function0<ViewModelProvider.Factory>  {

        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }

    }

    private class FragmentProvider(
        private val fragment: Fragment,
    ) : Function0<Fragment> {

        override fun invoke(): Fragment {
            return fragment
        }

    }

    private class ActivityViewModelStoreProvider(
        private val fragment: Fragment,
    ) : Function0<ViewModelStore> {

        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }

    }

    private class ViewStateAction(
        private val view: View,
    ) : (Event) -> Unit {

        override fun invoke(event: Event) {
            event.post(SetViewVisibility(view))
        }

    }

    private class ButtonVisibilityBinder(
        private val button: Button,
    ) : (Event) -> Unit {

        override fun invoke(event: Event) {
            event.post(ButtonVisibilityAction(button = button))
        }

    }

    /**
     * Reacts only to results under its own key. Results under any other key are ignored.
     */
    private class SessionResultListener(
        private val key: String,
        private val fragment: ChatFragment,
    ) : Function2<String, Bundle, Unit> {

        override fun invoke(requestKey: String, bundle: Bundle) {
            if (requestKey == key) {
                // The cast throws if the bundle holds no Session under "KEY_SESSION" or holds
                // another type.
                val selectedSession = bundle.getSerializable("KEY_SESSION") as Session
                selectedSession.let { session ->
                    with(fragment.chatViewModel) {
                        // Nothing is closed while the use case has no chat loaded.
                        fragment.chatViewModel.getChatUseCase.chat?.let {
                            onSessionClosed(session = session, chat = it)
                        }
                    }
                }
            }
        }

    }

    private class ProfileBinder(
        private val view: View,
        private val fragment: ChatFragment,
        private val imageView: ImageView
    ) : (OpponentProfile) -> Unit {

        /**
         * With a null image URL the image view keeps its previous content; the name is still set.
         */
        override fun invoke(profile: OpponentProfile) {
            profile.imageProfileUrl?.let {
                Glide.with(fragment.requireContext())
                    .load(it)
                    .apply(U2.h_2.z())
                    .into(imageView)
            }
            view.findViewById<TextView>(R.id.therapistName).text = profile.name
        }

    }

    private class ContainerVisibilityBinder(
        private val view: View,
    ) : (Event) -> Unit {

        override fun invoke(event: Event) {
            event.post(ViewVisibilityAction(view = view))
        }

    }

    /**
     * Shows the time left until the given moment on the input timer and in the label, and relabels
     * the button.
     */
    private class TimerLabelUpdater(
        private val fragment: ChatFragment,
        private val textView: TextView,
        private val button: Button,
    ) : Function1<LocalDateTime?, Unit> {

        /**
         * A null time throws here, so only non-null values may be observed.
         */
        override fun invoke(time: LocalDateTime?) {
            // Milliseconds left until the given time
            val sessionTimeLeft =
                time!!.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - Date().time
            fragment.chatInputView.setTimer(sessionTimeLeft = sessionTimeLeft)
            // Truncates toward zero, so 90000 ms shows as 1 minute and 59999 ms as 0.
            val timeLeftInMinutes = TimeUnit.MILLISECONDS.toMinutes(sessionTimeLeft).toInt()
            textView.text = fragment.getString(R.string.res_time_left, fragment.resources.getQuantityString(R.plurals.res_mins, timeLeftInMinutes, timeLeftInMinutes))
            button.text = fragment.getString(R.string.res_btn_renew)
        }

    }

    private class StatusTextBinder(
        private val button: Button,
        private val textView: TextView,
        private val fragment: ChatFragment,
    ) : (Event) -> Unit {

        override fun invoke(event: Event) {
            event.post(ErrorTextAction(
                actionButton = button,
                statusView = textView,
                fragment = fragment
            ))
        }

    }


    private class ButtonTextBinder(
        private val button: Button,
        private val textView: TextView,
        private val fragment: ChatFragment,
    ) : (Event) -> Unit {

        override fun invoke(event: Event) {
            event.post(BindPromptLabels(
                button = button,
                textView = textView,
                fragment = fragment
            ))
        }

    }

    /**
     * After one second, clears the highlight on the view and the adapter's selected message.
     * Coroutine cancellation before then leaves the highlight in place.
     */
    private class HighlightResetCoroutine(
        private val view: View,
        private val fragment: ChatFragment,
    ) : suspend (CoroutineScope) -> Unit {

        override suspend fun invoke(scope: CoroutineScope) {
            delay(1000)
            view.setBackgroundColor(Color.TRANSPARENT)
            fragment.messagesAdapter.selectedMessageId = null
        }

    }

    /**
     * A null value throws rather than hiding the image.
     */
    private class ImageMutedVisibilityAction(
        private val imageView: ImageView
    ) : (Boolean?) -> Unit {

        override fun invoke(isVisible: Boolean?) {
            imageView.visibility = when (isVisible!!) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

    }

    /**
     * Equality and hash follow the wrapped function, so two adapters around the same function
     * count as the same observer. This lets removing an observer find one added through a
     * different wrapper instance.
     */
    private class FunctionObserverAdapter(
        private val function: (Any?) -> Unit
    ) : Observer<Any?>, FunctionAdapter {

        /**
         * The value is passed on without any type check.
         */
        override fun onChanged(value: Any?) = function(value as Any?)

        override fun equals(other: Any?): Boolean {
            return other is Observer<*> &&
                    other is FunctionAdapter &&
                    function == other.functionDelegate
        }

        override fun hashCode(): Int = function.hashCode()

        override val functionDelegate: (Any?) -> Unit
            get() = function

    }

}
